// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging): the push service
// gives this app installation a registration token, which the app registers with the study
// backend; messages sent to that token reach the app's FirebaseMessagingService (the start
// command's driver delivers them as FCM would).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** Stand-in: the messaging entry point; hands out this installation's registration token. */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = "fcm-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A completed Task with this installation's registration token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
