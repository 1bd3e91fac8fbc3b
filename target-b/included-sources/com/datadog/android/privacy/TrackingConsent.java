// Stand-in for the Datadog SDK's TrackingConsent (com.datadoghq:dd-sdk-android, telemetry).
package com.datadog.android.privacy;

/** Stand-in: whether the user agreed to telemetry. */
public enum TrackingConsent {
    GRANTED
}
