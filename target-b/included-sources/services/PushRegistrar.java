package services;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.notification.fcm.FirebaseMessagingHelper;

/**
 * Sets up push messaging and registers this device's push token with the study backend.
 */
public class PushRegistrar {

    private static PushRegistrar instance;

    private PushRegistrar() {
    }

    public static synchronized PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    /**
     * Makes sure the messaging SDK is set up before a token is asked for.
     */
    public void initialize() {
        FirebaseApp.initializeApp(MainApp.appContext);
    }

    /**
     * Sends the token only when the participant has notifications turned on. The outcome shows in
     * the notification-enabled preference.
     */
    public void register(Context context) {
        if (MainApp.storageComponents.getApiClient().isNotificationEnabled(context)) {
            FirebaseMessagingHelper.INSTANCE.registerToken(null);
        }
    }
}
