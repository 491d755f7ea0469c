/*
 * Plain stand-in for the Google Maps SDK's CameraPosition (com.google.android.gms.maps.model); the
 * map renderer and the Google Play services it runs on are not rebuilt here. Where the camera
 * looks and how close.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * Accepts a null target, which the SDK's constructor rejects; there is no tilt or bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
