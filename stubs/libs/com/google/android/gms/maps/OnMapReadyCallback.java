/*
 * Plain stand-in for the Google Maps SDK's OnMapReadyCallback (com.google.android.gms.maps); the
 * map renderer and the Google Play services it runs on are not rebuilt here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
