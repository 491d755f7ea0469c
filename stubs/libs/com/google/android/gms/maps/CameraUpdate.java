/*
 * Plain stand-in for the Google Maps SDK's CameraUpdate (com.google.android.gms.maps); the map
 * renderer and the Google Play services it runs on are not rebuilt here. A move of the camera to
 * a target and zoom, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Only a target and zoom are held; the SDK's CameraUpdate also covers scrolling and fitting
 * bounds.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }
}
