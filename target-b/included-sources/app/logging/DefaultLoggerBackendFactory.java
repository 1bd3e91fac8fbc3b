package app.logging;

import com.google.common.flogger.backend.LoggerBackend;

import java.util.logging.Logger;

/** Default logger backend factory. */
public final class DefaultLoggerBackendFactory extends LoggerBackendFactory {

    /**
     * Single shared instance. The private constructor leaves getInstance as the only way to obtain
     * one.
     */
    private static final LoggerBackendFactory INSTANCE = new DefaultLoggerBackendFactory();

    private DefaultLoggerBackendFactory() {}

    public static LoggerBackendFactory getInstance() {
        return INSTANCE;
    }

    /**
     * '$' becomes '.', so "a.b.Outer$Inner" logs to "a.b.Outer.Inner", a child of the "a.b.Outer"
     * logger.
     */
    @Override
    public LoggerBackend createBackend(String className) {
        /*
         * This quick approximation of class name to logger name works fine in many cases (for
         * example, '$' characters are not typically present in package names and within class name
         * strings inner classes form a contiguous string with the outer class name).
         */
        Logger logger = Logger.getLogger(className.replace('$', '.'));
        return new SimpleLoggerBackend(logger);
    }

    @Override
    public String toString() {
        return "Default logger backend factory";
    }
}
