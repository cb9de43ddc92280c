/*
 * Stand-in for Google Play services maps (no map renderer here): only the members Onrange calls.
 */
package com.google.android.gms.maps.model;

/** A marker's image: a drawable resource of the app. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource shown for the marker. */
    public int getResourceId() {
        return resourceId;
    }
}
