// Stand-in for Google Play services' LocationSettingsRequest (see LocationServices): the stand-in
// SettingsClient asks only for the GPS provider, whatever the requests.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
