/*
 * Stand-in for Google Play services maps (no map renderer here): only the members Onrange calls.
 */
package com.google.android.gms.maps;

/** A move of the camera, given to GoogleMap.moveCamera; the map, a list of rows, keeps its zoom. */
public final class CameraUpdate {

    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
