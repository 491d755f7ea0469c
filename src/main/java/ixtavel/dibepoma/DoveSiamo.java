/*
 * Shows a map with a single marker for a meeting point chosen with three radio buttons. Each
 * button stores a code in luogo ("A", "B" or "C"), updates the info text and redraws through
 * onMapReady. The map arrives asynchronously from the map fragment, which also calls onMapReady
 * once it is ready. Marker positions come from geocoding a fixed address, with fixed coordinates
 * as the fallback when that yields nothing.
 */
package ixtavel.dibepoma;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class DoveSiamo extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = DoveSiamo.class.getSimpleName();
    /**
     * Set on the first onMapReady callback and null until then. While it is null, button redraws
     * return early and setUpMapIfNeeded can request the map again.
     */
    private GoogleMap mMap;

    private Toolbar toolbar;

    private RadioButton buttonNavette;
    private RadioButton buttonTraghetti;
    private RadioButton buttonAeroporto;
    private TextView textInfo;

    /**
     * Code of the selected point; the empty start value is drawn the same as "A".
     */
    private String luogo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dove_siamo);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textInfo = findViewById(R.id.textInfo);

        buttonNavette = findViewById(R.id.buttonNavette);
        buttonTraghetti = findViewById(R.id.buttonTraghetti);
        buttonAeroporto = findViewById(R.id.buttonAeroporto);

        buttonNavette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the map exists, mMap is null, so onMapReady returns at once and the
                // pending callback draws the marker later. Afterwards, setUpMapIfNeeded does
                // nothing and this direct call redraws the map.
                luogo = "A";
                textInfo.setText(getResources().getString(R.string.meeting_point_navetta_di_be));
                setUpMapIfNeeded();
                onMapReady(mMap);
            }
        });

        buttonTraghetti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                luogo = "B";
                // All three buttons show the same info string; only the value of luogo differs
                // between them.
                textInfo.setText(getResources().getString(R.string.meeting_point_navetta_di_be));
                setUpMapIfNeeded();
                onMapReady(mMap);
            }
        });

        buttonAeroporto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                luogo = "C";
                textInfo.setText(getResources().getString(R.string.meeting_point_navetta_di_be));
                setUpMapIfNeeded();
                onMapReady(mMap);
            }
        });

        // Requests the map so that the first callback draws the default point.
        setUpMapIfNeeded();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            tornaIndietro();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro() {
        finish();
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the map again only while none has been received yet.
        setUpMapIfNeeded();
    }


    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is not loaded yet: the pending getMapAsync callback will draw the marker
        if (googleMap == null) {
            return;
        }
        LatLng pos_marker = null;
        // Point "C" has no address to geocode, so it always takes the fixed coordinates below.
        if (luogo.equals("A")||luogo.equals("")) {
            pos_marker = getLocationFromAddress("Piazza Giacomo Matteotti, 09123, Cagliari");
        } else if (luogo.equals("B")) {
            pos_marker = getLocationFromAddress("Gruppo Ormeggiatori Portovesme S.Antioco Calasetta E Rada Del Golfo Di");

        } else if (luogo.equals("C")) {

        }
        // The map is stored before drawing so that later button clicks can reuse it directly.
        mMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (pos_marker == null) {
            // Fixed coordinates when the geocoder finds nothing
            if (luogo.equals("A")||luogo.equals("")) {
                pos_marker = new LatLng(Float.parseFloat("39.215108"), Float.parseFloat("9.108978"));
            } else if (luogo.equals("B")) {
                pos_marker = new LatLng(Float.parseFloat("39.1984438"), Float.parseFloat("8.3907600"));

            } else if (luogo.equals("C")) {
                pos_marker = new LatLng(Float.parseFloat("39.2551942"), Float.parseFloat("9.061035"));
            }


        }

        if(pos_marker!=null){
            // Only the marker of the point chosen last stays on the map.
            mMap.clear();
            mMap.addMarker(new MarkerOptions()
                    .position(pos_marker)
                    .title("Bus Stop"))
                    .showInfoWindow();
            // Zoom 18 gives a close street-level view centred on the marker.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos_marker, 18));
        }

    }

    /**
     * Geocodes a free-text address, asking for up to 5 matches and using only the first. Returns
     * null when the list is null or empty, or when any exception is caught, such as the
     * IOException of a failed lookup.
     */
    public LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            if (address.size() > 0) {
                Address location = address.get(0);
                location.getLatitude();
                location.getLongitude();

                p1 = new LatLng(location.getLatitude(), location.getLongitude());
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return p1;

    }
}
