package org.quanovik.tools.logger;

import org.quanovik.tools.Logger;

/**
 * Default factory: its loggers print "LEVEL Name: message" lines to System.err.
 */
public class StreamLoggerFactory implements LoggerFactory {

    @Override
    public Logger createLogger(Class<?> clazz) {
        return new Logger(clazz) {
            @Override
            public void logOut(LogLevel level, String message) {
                System.err.printf("%s %s: %s%n", level.shortName, name, message);
            }
        };
    }
}
