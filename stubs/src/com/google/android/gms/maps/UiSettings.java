// Stand-in for Google Play services' UiSettings (see SupportMapFragment): it keeps the flags.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls, zoomGestures, compass;

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public boolean isZoomGesturesEnabled() { return zoomGestures; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public boolean isCompassEnabled() { return compass; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
}
