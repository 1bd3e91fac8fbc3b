package app.logging;

import com.google.common.flogger.backend.LogData;
import com.google.common.flogger.backend.Platform;
import com.google.common.flogger.backend.system.SimpleLogRecord;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Turns LogData into a JDK LogRecord and passes it to logRecord with the data's forced flag.
 */
public class SimpleLoggerBackend extends AbstractLoggerBackend {

    public SimpleLoggerBackend(Logger logger) {
        super(logger);
    }

    /**
     * Logs a record describing the given error to the underlying
     * {@link Logger} instance.
     *
     * @see Logger
     */
    @Override
    public void handleError(RuntimeException error, LogData logData) {
        // A failure while logging is itself logged as a record built from the error and the same
        // data. The record keeps the original forced flag.
        LogRecord logRecord = SimpleLogRecord.error(error, logData, Platform.getInjectedMetadata());
        logRecord(logRecord, logData.wasForced());
    }

    /**
     * Performs pre-log formatting and logs to the underlying
     * {@link Logger} instance.
     *
     * @see Logger
     */
    @Override
    public void log(LogData logData) {
        LogRecord logRecord = SimpleLogRecord.create(logData, Platform.getInjectedMetadata());
        logRecord(logRecord, logData.wasForced());
    }
}
