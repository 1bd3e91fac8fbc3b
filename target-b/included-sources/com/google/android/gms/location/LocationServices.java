// Stand-in for Google Play services' LocationServices (play-services-location).
package com.google.android.gms.location;

import android.content.Context;

/** Stand-in: gives the settings client. */
public class LocationServices {
    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
