/*
 * Plain stand-in for the Google Maps SDK's SupportMapFragment (com.google.android.gms.maps); the
 * map renderer and the Google Play services it runs on are not rebuilt here. An androidx Fragment
 * that shows a plain placeholder instead of a map; getMapAsync hands, on the main thread, the one
 * GoogleMap of this fragment, which keeps its markers and camera.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView segnaposto = new TextView(inflater.getContext());
        segnaposto.setGravity(Gravity.CENTER);
        segnaposto.setBackgroundColor(Color.LTGRAY);
        segnaposto.setText("Map");
        return segnaposto;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this, and it fires before any view exists; the SDK's version
        // requires the main thread and waits for the map to load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
