// Stand-in for the Datadog SDK entry point (com.datadoghq:dd-sdk-android, telemetry). Nothing is
// sent anywhere; the stand-in keeps whether it was initialised and the settings it was given.
package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

/** Stand-in: the Datadog SDK's initialisation, verbosity and user info, kept locally. */
public class Datadog {
    private static boolean initialized;
    private static int verbosity = Integer.MAX_VALUE;
    private static String userId;
    private static String userName;
    private static String userEmail;

    private Datadog() {
    }

    public static void initialize(Context context, Credentials credentials, Configuration configuration,
            TrackingConsent trackingConsent) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setVerbosity(int level) {
        verbosity = level;
    }

    public static void setUserInfo(String id, String name, String email) {
        userId = id;
        userName = name;
        userEmail = email;
    }
}
