package app.logging;

import com.google.common.flogger.backend.LoggerBackend;

import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Abstract superclass for platform backends providing common services for implementations which
 * write to JDK logging. Provides a generic implementation for {@link #forceLog} for subclasses to
 * use as appropriate.
 */
public abstract class AbstractLoggerBackend extends LoggerBackend {
    /**
     * Set once changing the forced logger's level throws a SecurityException, and never cleared.
     * It is volatile so other threads see it and stop routing forced records through the forced
     * logger.
     */
    private static volatile boolean forcedLoggingDisabled = false;

    private final Logger logger;

    AbstractLoggerBackend(Logger logger) {
        this.logger = logger;
    }

    /**
     * Publishes to this logger's handlers, then to each ancestor's handlers while parent handlers
     * are in use. Logger levels and filters are not checked. The recursion stops at the root,
     * whose parent is null.
     */
    private static void publishToHandlers(Logger logger, LogRecord logRecord) {
        for (Handler handler : logger.getHandlers()) {
            handler.publish(logRecord);
        }

        // Emulate normal logger behavior: If we are using parent handlers, then need to
        // propagate our records up the tree, ignoring their levels completely.
        if (logger.getUseParentHandlers()) {
            Logger parentLogger = logger.getParent();
            if (parentLogger != null) {
                publishToHandlers(parentLogger, logRecord);
            }
        }
    }

    /**
     * Returns the name of the underlying logger used by this logger backend.
     */
    @Override
    public final String getLoggerName() {
        return logger.getName();
    }

    @Override
    public final boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    /**
     * Returns the logger used for forced log statements: the logger named like the given one
     * with a ".__forced__" suffix.
     */
    Logger getForcedLogger(Logger logger) {
        String name = logger.getName();
        // The dotted name makes this logger a child of the given one in the JDK hierarchy. For
        // example, "a.b" gets "a.b.__forced__".
        return Logger.getLogger(name + ".__forced__");
    }

    /**
     * Logs a forced record through the forced logger after setting its level to ALL. If the level
     * cannot be changed, forced logging is marked as disabled and the record is published directly
     * to the handlers of the configured logger.
     */
    void forceLog(LogRecord record) {
        Logger forcedLogger = getForcedLogger(logger);
        try {
            // With level ALL, forcedLogger.log accepts the record whatever its level.
            forcedLogger.setLevel(Level.ALL);
        } catch (SecurityException e) {
            // After this flag is set, logRecord no longer calls forceLog, so this warning is
            // normally seen once.
            forcedLoggingDisabled = true;
            // The level could not be changed, so warn once at SEVERE on the root logger and fall
            // back to publishing directly to the handlers.
            Logger.getLogger("")
                    .log(
                            Level.SEVERE,
                            "Forcing log statements with Flogger has been partially disabled.\n"
                                    + "The Flogger library cannot modify logger log levels, which is "
                                    + "necessary to force log statements. This is likely due to an "
                                    + "installed SecurityManager.\n"
                                    + "Forced log statements will still be published directly to "
                                    + "log handlers, but will not be visible to the 'log(LogRecord)' "
                                    + "method of Logger subclasses.\n");
            publishToHandlers(logger, record);
            return;
        }
        forcedLogger.log(record);
    }

    /** Logs the supplied {@link LogRecord} with the correct forcing semantics. */
    public final void logRecord(LogRecord record, boolean forced) {
        // Unforced records, and forced records that already pass the level check, take the
        // ordinary path, where the logger's own level and filter apply.
        if (!forced || logger.isLoggable(record.getLevel())) {
            logger.log(record);
            return;
        }
        // Forced, but level is still too low, so now try to work out how to log.
        Filter filter = logger.getFilter();
        if (filter != null) {
            // The filter is consulted, but its result does not stop a forced record.
            filter.isLoggable(record);
        }
        // Only exact Logger instances publish straight to handlers. Subclasses go through the
        // forced logger unless forcing was disabled.
        if (logger.getClass() != Logger.class && !forcedLoggingDisabled) {
            // A subclass of Logger may have overridden 'log(LogRecord)', so go through the
            // forced logger's 'log' method.
            forceLog(record);
        } else {
            // The exact class 'Logger' (or disabled forcing) publishes directly to the handlers.
            publishToHandlers(logger, record);
        }
    }
}
