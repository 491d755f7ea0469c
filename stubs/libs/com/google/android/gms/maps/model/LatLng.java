/*
 * Plain stand-in for the Google Maps SDK's LatLng (com.google.android.gms.maps.model); the map
 * renderer and the Google Play services it runs on are not rebuilt here. A latitude and longitude
 * in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Both values are stored as given; the SDK's LatLng clamps latitude to ±90 and wraps longitude
     * into -180 to 180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) return false;
        LatLng altro = (LatLng) o;
        return latitude == altro.latitude && longitude == altro.longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
