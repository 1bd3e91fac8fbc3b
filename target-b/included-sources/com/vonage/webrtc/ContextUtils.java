// Stand-in for the Vonage WebRTC build's ContextUtils (com.vonage.webrtc). The video SDK sets the
// application context when a session is built (see com.opentok.android.Session.Builder).
package com.vonage.webrtc;

import android.content.Context;

/** Stand-in: keeps the application context for the WebRTC classes. */
public class ContextUtils {
    private static Context applicationContext;

    private ContextUtils() {
    }

    public static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
