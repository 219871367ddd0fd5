package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's UiSettings: the stand-in map draws no controls, so these change nothing. */
public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
