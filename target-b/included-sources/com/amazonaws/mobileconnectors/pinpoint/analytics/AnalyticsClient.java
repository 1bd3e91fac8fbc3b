// Stand-in for AWS Pinpoint's AnalyticsClient (aws-android-sdk-pinpoint). Telemetry has no service
// here: recorded events stay in memory and submitEvents sends nothing.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: creates analytics events and keeps the recorded ones. */
public class AnalyticsClient {
    private final List<AnalyticsEvent> recorded = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
    }

    /** No telemetry service is reachable, so the recorded events stay where they are. */
    public void submitEvents() {
    }
}
