// Stand-in for the Datadog SDK's RumErrorSource (com.datadoghq:dd-sdk-android, telemetry).
package com.datadog.android.rum;

/** Stand-in: where a RUM error came from. */
public enum RumErrorSource {
    LOGGER
}
