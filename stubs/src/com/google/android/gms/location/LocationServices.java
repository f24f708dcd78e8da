// Stand-in for Google Play services' location API: the real clients need the Play services host,
// which Robolectric lacks. These hand the work on to Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
