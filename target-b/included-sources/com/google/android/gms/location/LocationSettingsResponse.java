// Stand-in for Google Play services' LocationSettingsResponse (play-services-location): the answer
// of a settings check whose requests the device's settings already satisfy.
package com.google.android.gms.location;

/** Stand-in: a successful location settings check. */
public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
