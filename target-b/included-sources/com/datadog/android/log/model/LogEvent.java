// Stand-in for the Datadog SDK's LogEvent (com.datadoghq:dd-sdk-android, telemetry): one log entry
// as the SDK writes it for upload.
package com.datadog.android.log.model;

import java.util.Map;
import java.util.Set;

/** Stand-in: a log entry's level, message, error, attributes, tags and time. */
public class LogEvent {
    private final int level;
    private final String message;
    private final Throwable error;
    private final Map<String, Object> attributes;
    private final Set<String> tags;
    private final long timestamp;

    public LogEvent(int level, String message, Throwable error, Map<String, Object> attributes,
            Set<String> tags, long timestamp) {
        this.level = level;
        this.message = message;
        this.error = error;
        this.attributes = attributes;
        this.tags = tags;
        this.timestamp = timestamp;
    }
}
