/*
 * Tests the DoveSiamo map screen, with the Geocoder replaced by GeocoderFinto. After each button
 * the map must hold exactly one marker, with its info window open, and the camera must be centred
 * on it at zoom 18. With no geocoder answer, the coordinates written in the activity are used.
 * With an answer set, the points take the geocoded position, except the airport. The @After
 * empties the shared answer list, so one test's addresses never reach the next.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;

import android.location.Address;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderFinto.class)
public class DoveSiamoTest {

    @After
    public void nessunIndirizzo() {
        GeocoderFinto.risposta.clear();
    }

    private static GoogleMap mappa(DoveSiamo d) {
        // getMapAsync hands over the map in a callback on the main looper. The one-slot array lets
        // the lambda store it, and idling runs the callback; without that, null would be returned.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) d.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        ShadowLooper.idleMainLooper();
        return m[0];
    }

    private static void segnaposto(GoogleMap m, double lat, double lng) {
        List<Marker> l = m.getMarkers();
        assertEquals(1, l.size()); // the marker of the point chosen before is gone
        LatLng p = l.get(l.size() - 1).getPosition();
        assertTrue(l.get(l.size() - 1).isInfoWindowShown());
        assertEquals(lat, p.latitude, 1e-5);
        assertEquals(lng, p.longitude, 1e-5);
        // assertSame requires the camera target to be the very LatLng object of the marker's
        // position.
        assertSame(p, m.getCameraPosition().target);
        assertEquals(18f, m.getCameraPosition().zoom, 0f);
    }

    /** The Geocoder finds nothing here, so each point falls back on its coordinates in the code. */
    @Test
    public void eachButtonMovesMarkerAndCamera() {
        DoveSiamo d = Robolectric.buildActivity(DoveSiamo.class).setup().get();
        GoogleMap m = mappa(d);
        // Before any tap the screen shows the shuttle point, the same coordinates the Navette
        // button moves back to.
        segnaposto(m, 39.215108, 9.108978);
        d.findViewById(R.id.buttonTraghetti).performClick();
        segnaposto(m, 39.1984438, 8.39076);
        d.findViewById(R.id.buttonAeroporto).performClick();
        segnaposto(m, 39.2551942, 9.061035);
        d.findViewById(R.id.buttonNavette).performClick();
        segnaposto(m, 39.215108, 9.108978);
    }

    /** A point the Geocoder finds goes on the map; the airport has no address and keeps its coordinates. */
    @Test
    public void geocodedPointsWin() {
        Address a = new Address(Locale.ITALY);
        a.setLatitude(39.3);
        a.setLongitude(9.2);
        GeocoderFinto.risposta.add(a);
        DoveSiamo d = Robolectric.buildActivity(DoveSiamo.class).setup().get();
        GoogleMap m = mappa(d);
        segnaposto(m, 39.3, 9.2);
        d.findViewById(R.id.buttonTraghetti).performClick();
        segnaposto(m, 39.3, 9.2);
        d.findViewById(R.id.buttonAeroporto).performClick();
        segnaposto(m, 39.2551942, 9.061035);
    }
}
