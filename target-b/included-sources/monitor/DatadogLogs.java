package monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's telemetry log channel: keeps the tags that describe the study and app. Nothing is sent
 * anywhere; log entries themselves go to android.util.Log through StructuredLogger.
 */
public final class DatadogLogs {

    private static DatadogLogConfig config;
    private static final Map<String, String> TAGS = new HashMap<>();

    private DatadogLogs() {
    }

    /**
     * Calling it again replaces the settings; the tags already added are kept.
     */
    public static synchronized void initialize(DatadogLogConfig logConfig) {
        config = logConfig;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public static synchronized void addTag(String key, String value) {
        TAGS.put(key, value);
    }
}
