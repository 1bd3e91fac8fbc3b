package registration;

import android.content.Context;

import app.session.PrefKeys;
import app.session.PreferenceCache;

/**
 * Keeps track of this device's registration with the study backend.
 */
public class DeviceRegistrar {

    /**
     * Forgets the stored device id, so the device is registered again on the next sign-in.
     */
    public void clear(Context context) {
        PreferenceCache.remove(PrefKeys.deviceId);
    }
}
