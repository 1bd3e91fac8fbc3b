// Stand-in for the Datadog SDK's RUM EventType (com.datadoghq:dd-sdk-android, telemetry).
package com.datadog.android.rum.internal.monitor;

/** Stand-in: the kinds of RUM event. */
public enum EventType {
    VIEW,
    ACTION,
    RESOURCE,
    ERROR,
    LONG_TASK,
    FROZEN_FRAME
}
