// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which Maven Central
// does not serve. It reads the app's options the way the real one does: from the google_app_id
// string resource that the Google services plugin would write.
package com.google.firebase;

import android.content.Context;

/** Stand-in: the default Firebase app, made from the app's google_app_id resource when present. */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final String applicationId;

    private FirebaseApp(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Makes the default app once. With no google_app_id resource there are no options to make it
     * from, and null is returned.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
            if (id == 0) {
                return null;
            }
            defaultApp = new FirebaseApp(context.getString(id));
        }
        return defaultApp;
    }
}
