/*
 * Stand-in for Google Play services Maps' Marker (not served here).
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final MarkerOptions options;

    /**
     * Made by the stand-in GoogleMap when a marker is added.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    /**
     * Used by the stand-in renderer.
     */
    public LatLng getPosition() {
        return options.position;
    }

    /**
     * Used by the stand-in renderer.
     */
    public BitmapDescriptor getIcon() {
        return options.icon;
    }
}
