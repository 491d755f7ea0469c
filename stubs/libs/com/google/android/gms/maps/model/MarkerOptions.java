/*
 * Plain stand-in for the Google Maps SDK's MarkerOptions (com.google.android.gms.maps.model); the
 * map renderer and the Google Play services it runs on are not rebuilt here.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        // Takes null, unlike the SDK's, which throws IllegalArgumentException.
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
