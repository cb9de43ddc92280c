/*
 * Stand-in for Google Play services maps (no map renderer here): only the members Onrange calls.
 */
package com.google.android.gms.maps;

/** The map's controls and gestures; the map's list of rows has none, so the settings are not kept. */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
