/*
 * Stand-in for Google Play services maps (no map renderer here): only the members Onrange calls.
 */
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap, made by GoogleMap.addMarker; its id is "m0", "m1", ... */
public final class Marker {

    private final String id;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.draggable = options.isDraggable();
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker (a drag does). */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
