/*
 * Plain stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms.maps); the map
 * renderer and the Google Play services it runs on are not rebuilt here. It draws nothing: it
 * keeps the map type, the markers added (until clear()) and the camera position, which
 * getMarkers() and getCameraPosition() give back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private int mapType = MAP_TYPE_NORMAL;
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Before moveCamera the target here is null, whereas the SDK's map always reports a real
     * LatLng target.
     */
    private CameraPosition cameraPosition = new CameraPosition(null, 0);

    GoogleMap() {}

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
