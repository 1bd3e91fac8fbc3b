package app.session;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.MainApp;

import org.talberia.backbone.StorageAccess;

import app.cache.CacheManager;

public class LogoutManager {
    /**
     * Volatile, so a thread that skips the lock in getInstance sees a fully constructed instance.
     */
    private static volatile LogoutManager instance;

    private LogoutManager() {
        // Rejects a second construction, such as through reflection, once the singleton exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static LogoutManager getInstance() {
        if (instance == null) {
            synchronized (LogoutManager.class) {
                if (instance == null) {
                    instance = new LogoutManager();
                }
            }
        }
        return instance;
    }

    /**
     * The sign-in flag goes false first. clearCache runs last and wipes it from memory and the
     * non-app-config preferences, after which get reads it as false.
     */
    public void logout(Context context) {
        PreferenceCache.put(PrefKeys.isSignedIn, false);
        /**send cancel all broadcast*/
        sendCancelAllBroadcast(context);

        clearDataManager();

        clearUserState(context);

        clearCache();
    }

    private void clearCache() {
        PreferenceCache.clearAll();
    }

    private void clearUserState(Context context) {
        MainApp.appComponents.clearAllData();
        /**remove pin code*/
        StorageAccess.getInstance().removePinCode(context);
        MainApp.storageComponents.reset();
        MainApp.storageComponents.initStorage(context);
    }

    private void clearDataManager() {
        CacheManager.clear();
    }

    private void sendCancelAllBroadcast(Context context) {
        Intent intent = new Intent("com.thread.notification.ALERT_CANCEL_ALL");
        context.sendBroadcast(intent);
    }
}
