package org.quanovik.tools.logger;

import org.quanovik.tools.Logger;

/**
 * Creates the logger of a class; chosen with the quanovik.logfactory property.
 */
public interface LoggerFactory {
    public Logger createLogger(Class<?> clazz);
}
