/*
 * Robolectric shadow of Geocoder. getFromLocationName ignores the name and the max count and
 * returns a new copy of the static risposta list each time, so the caller cannot change the list a
 * test has set.
 */
package ixtavel.dibepoma;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow of the platform Geocoder, which under Robolectric waits (about 20 s a call) for a
 * location service that never answers: it answers at once with the addresses a test has set,
 * none by default (the Geocoder finds nothing); tests that set some clear them.
 */
@Implements(Geocoder.class)
public class GeocoderFinto {

    static final List<Address> risposta = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocationName(String nome, int max) {
        return new ArrayList<>(risposta);
    }
}
