// Stand-in for AWS Pinpoint's PinpointManager (aws-android-sdk-pinpoint), the analytics telemetry
// upload. Nothing is sent anywhere: events are kept by the AnalyticsClient on the device.
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;

/** Stand-in: the Pinpoint entry point for one app id, giving its analytics client. */
public class PinpointManager {
    private final AnalyticsClient analyticsClient = new AnalyticsClient();

    public PinpointManager(Context context, String appId) {
    }

    public AnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }
}
