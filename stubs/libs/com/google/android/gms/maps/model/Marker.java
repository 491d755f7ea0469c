/*
 * Plain stand-in for the Google Maps SDK's Marker (com.google.android.gms.maps.model); the map
 * renderer and the Google Play services it runs on are not rebuilt here. A marker on the map,
 * with whether its info window is shown.
 */
package com.google.android.gms.maps.model;

/**
 * Position and title are fixed here; the SDK's Marker can change them and be removed.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private boolean infoWindowShown = false;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
