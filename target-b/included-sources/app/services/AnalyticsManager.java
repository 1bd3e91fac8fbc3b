package app.services;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;

import app.session.PreferenceCache;

/**
 * The app's Pinpoint analytics: holds the Pinpoint client and records the onboarding events while
 * the chosen country has Pinpoint enabled.
 */
public class AnalyticsManager {

    /**
     * Cleared by a country change; init builds a new one.
     */
    public PinpointManager pinpointManager;

    public AnalyticsManager(Context context) {
        init(context);
    }

    /**
     * Builds the Pinpoint client when none is set.
     */
    public void init(Context context) {
        if (pinpointManager == null) {
            pinpointManager = new PinpointManager(context.getApplicationContext(), context.getPackageName());
        }
    }

    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }

    /**
     * Records and submits the event; nothing is recorded when the country has Pinpoint disabled.
     */
    public void recordEvent(AnalyticsEvent event) {
        if (!PreferenceCache.getPreferences(true).getBoolean("isPinpointEnable", false)) {
            return;
        }
        AnalyticsClient analyticsClient = pinpointManager.getAnalyticsClient();
        analyticsClient.recordEvent(event);
        analyticsClient.submitEvents();
    }

    /**
     * Marks the start of an app session with Pinpoint's session start event.
     */
    public void startSession() {
        recordEvent(pinpointManager.getAnalyticsClient().createEvent("_session.start"));
    }
}
