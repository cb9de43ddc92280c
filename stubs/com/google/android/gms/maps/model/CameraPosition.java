/*
 * Stand-in for Google Play services maps (no map renderer here): only the members Onrange calls.
 */
package com.google.android.gms.maps.model;

/** Where the camera looks: its centre and zoom level. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
