package app.logging;

import com.google.common.flogger.backend.LoggerBackend;

/**
 * Maps a class name to the backend that logs for that class.
 */
public abstract class LoggerBackendFactory {

    /**
     * Creates an instance of a logger backend for the given class name.
     */
    public abstract LoggerBackend createBackend(String className);
}
