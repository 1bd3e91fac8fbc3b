package structuredlog;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes log entries with their tags and attributes to android.util.Log, and nowhere else.
 */
public class StructuredLogger {

    private final String loggerName;
    private final boolean logcatEnabled;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final Map<String, String> tags = new LinkedHashMap<>();

    private StructuredLogger(StructuredLoggerBuilder builder) {
        this.loggerName = builder.loggerName;
        this.logcatEnabled = builder.logcatEnabled;
    }

    public StructuredLogger addTag(String key, String value) {
        tags.put(key, value);
        return this;
    }

    public StructuredLogger addString(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public StructuredLogger addInt(String key, int value) {
        attributes.put(key, value);
        return this;
    }

    public StructuredLogger addObject(String key, JsonObject value) {
        attributes.put(key, value);
        return this;
    }

    public StructuredLogger addArray(String key, JsonArray value) {
        attributes.put(key, value);
        return this;
    }

    /**
     * Written at info level with this logger's tags and attributes and the entry's own attributes
     * appended; nothing is written when logcat output is off.
     */
    public void log(String tag, String message, Throwable throwable, Map<String, Object> entryAttributes) {
        if (!logcatEnabled) {
            return;
        }
        Map<String, Object> all = new LinkedHashMap<>(attributes);
        if (entryAttributes != null) {
            all.putAll(entryAttributes);
        }
        String text = message + " tags=" + tags + " attributes=" + all;
        Log.i(tag != null ? tag : loggerName, text, throwable);
    }

    /**
     * Written at error level whether or not logcat output is on.
     */
    public void logException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * Collects the logger's settings; only the logger name and logcat output change what is
     * written here.
     */
    public static class StructuredLoggerBuilder {

        private String loggerName = "StructuredLogger";
        private boolean logcatEnabled;

        public StructuredLoggerBuilder setLoggerName(String loggerName) {
            this.loggerName = loggerName;
            return this;
        }

        public StructuredLoggerBuilder setLogcatEnabled(boolean enabled) {
            this.logcatEnabled = enabled;
            return this;
        }

        public StructuredLoggerBuilder setServiceName(String serviceName) {
            return this;
        }

        public StructuredLoggerBuilder setNetworkInfoEnabled(boolean enabled) {
            return this;
        }

        public StructuredLoggerBuilder setCrashReportsEnabled(boolean enabled) {
            return this;
        }

        public StructuredLoggerBuilder setThreadInfoEnabled(boolean enabled) {
            return this;
        }

        public StructuredLoggerBuilder setTimestampEnabled(boolean enabled) {
            return this;
        }

        public StructuredLogger build() {
            return new StructuredLogger(this);
        }
    }
}
