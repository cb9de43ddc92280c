/*
 * Stand-in for Google Play services maps (no map renderer here): only the members Onrange calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes camera moves. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on the point at the zoom level (0 is the whole world in 256 pixels). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(zoom);
    }
}
