package org.quanovik.tools;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.quanovik.tools.logger.LoggerFactory;
import org.quanovik.tools.logger.StreamLoggerFactory;

/**
 * Fairly simple logger that depends only on the standard libraries.
 */
public abstract class Logger {

    /**
     * Log level for deciding which log statemets to emit
     */
    public static enum LogLevel{
        /**
         * Declared lowest to highest; SILENT comes last, so a threshold of SILENT suppresses every
         * call made through the named methods.
         */
        TRACE("TRCE"), DEBUG("DBUG"), INFO("INFO"), WARNING("WARN"), ERROR("ERRO"), SILENT("SLNT");

        public String shortName;

        LogLevel(String s){
            shortName = s;
        }
    }
    /**
     * Default INFO suppresses trace and debug output.
     */
    private static LogLevel _LEVEL = LogLevel.INFO;
    private static Map<Class<?>, Logger> _LOGGERS = new HashMap<Class<?>, Logger>();

    // Factory used to create all loggers, chosen via the quanovik.logfactory property.
    private static final LoggerFactory _factory;

    /**
     * set a default log level for all loggers - can be overridden on a 
     * per-class basis.  This is the default.
     * 
     * @param level default log-level
     */
    public static void setLevel(LogLevel  level){
        _LEVEL = level;
    }

    public static LogLevel getLevel(){
        return _LEVEL;
    }

    /**
     * Set a log level on a logger requested for a particular class 
     * 
     * @param logClass class to set log level on
     * @param level  desired log-level
     */
    public static void setLevel(Class<?> logClass, LogLevel level){
        get(logClass).setLoggerLevel(level);
    }

    /**
     * get a logger for a particular class.
     * 
     * @param clazz class the logger is for
     * @return the logger for that class
     */
    public static final Logger get(Class<?> clazz){
        // One logger is cached per class, so later level changes on that instance persist across
        // get calls.
        if(!_LOGGERS.containsKey(clazz))
            _LOGGERS.put(clazz, _factory.createLogger(clazz));
        return _LOGGERS.get(clazz);
    }

    static{
        // Falls back to StreamLoggerFactory when the property is unset, or when the named class
        // cannot be loaded, constructed without arguments or cast to LoggerFactory.
        String clazzName = System.getProperty("quanovik.logfactory", StreamLoggerFactory.class.getCanonicalName());
        LoggerFactory f;
        try{
            Class<LoggerFactory> clazz = (Class<LoggerFactory>)Class.forName(clazzName);
            Constructor<LoggerFactory> c = clazz.getDeclaredConstructor();
            f = c.newInstance();
        }
        catch(Exception e){
            f = new StreamLoggerFactory();
        }
        _factory = f;
    }

    public final Class<?> logClass;
    public final String name;
    
    public Logger(Class<?> logClass){
        this.logClass = logClass;
        name = logClass.getSimpleName();
    }


    // Per-logger log level
    private LogLevel _level = null;

    public void setLoggerLevel(LogLevel logLevel){
        _level = logLevel;
    }

    public LogLevel getLoggerLevel(){
        return _level;
    }

    private LogLevel level(){
        return (_level == null) ? _LEVEL : _level;
    }

    public void info(String message, Object... args){
        log(LogLevel.INFO, message, args);
    }
    
    public void trace(String message, Object... args){
        log(LogLevel.TRACE, message, args);
    }

    public void debug(String message, Object... args){
        log(LogLevel.DEBUG, message, args);
    }
    
    public void warning(String message, Object... args){
        log(LogLevel.WARNING, message, args);
    }

    public void error(String message, Object... args){
        log(LogLevel.ERROR, message, args);
    }
    
    /**
     * Levels are compared by ordinal, so the declaration order of LogLevel is the severity order.
     * The message is formatted only when it passes, so format errors surface only for emitted
     * levels.
     */
    public void log(LogLevel level, String message, Object... args){
        if(level.ordinal() >= level().ordinal())
            logOut(level, String.format(message, args));
    }
       
    public abstract void logOut(LogLevel level, String message);

}
