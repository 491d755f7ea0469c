package ixtavel.dibepoma;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixtavel.dibepoma.common.Common;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHarness {

    @Test
    public void homeLoadsParameters() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> Common.parametri != null);
        assertEquals("6", Common.parametri.getNum_posti_max());
    }
}
