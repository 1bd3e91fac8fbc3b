// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): the service
// push messages and new tokens are handed to. A message sent to this installation's token (see
// FirebaseMessaging) is handed to onMessageReceived as a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in: base class of the app's push service, with empty default callbacks. */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
