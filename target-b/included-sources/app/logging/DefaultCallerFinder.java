package app.logging;

import com.google.common.flogger.AbstractLogger;
import com.google.common.flogger.LogSite;
import com.google.common.flogger.backend.Platform;

/** The default caller finder, which locates the caller on the stack of a new {@link Throwable}. */
public final class DefaultCallerFinder extends Platform.LogCallerFinder {

    private static final Platform.LogCallerFinder INSTANCE = new DefaultCallerFinder();

    private DefaultCallerFinder() {}

    public static Platform.LogCallerFinder getInstance() {
        return INSTANCE;
    }

    @Override
    public LogSite findLogSite(Class<?> loggingApi, int stackDistance) {
        // The Throwable is created here, so the extra 1 skips this method's own frame.
        StackTraceElement caller = com.google.common.flogger.util.CallerFinder.findCallerOf(loggingApi, new Throwable(), stackDistance + 1);
        // When no caller is found, LogSite.INVALID is returned, never null.
        return (caller != null) ? new com.google.common.flogger.util.StackBasedLogSite(caller) : LogSite.INVALID;
    }

    @Override
    public String findLoggingClass(Class<? extends AbstractLogger<?>> loggerClass) {
        StackTraceElement caller = com.google.common.flogger.util.CallerFinder.findCallerOf(loggerClass, new Throwable(), 1);
        // Unlike findLogSite there is no fallback value, so a missing caller throws.
        if (caller == null) {
            throw new IllegalStateException("no caller found on the stack for: " + loggerClass.getName());
        }
        return caller.getClassName();
    }

    @Override
    public String toString() {
        return "Default stack-based caller finder";
    }
}
