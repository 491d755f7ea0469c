/*
 * Drives the settings screen and the small screens it opens, each built under Robolectric against
 * the harness's local backend, with Geocoder replaced by GeocoderFinto. dallaHome reaches settings
 * the way a user does, from a started home screen whose parameters have loaded. The tests check
 * which activity each row starts and what the terms, privacy, contact and version screens show.
 * They compare against the installed package's own version data rather than fixed numbers.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import io.paperdb.Paper;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_User;

/** The settings screen reached from the home screen, and the small screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderFinto.class)
public class ImpostazioniTest extends AppHarness {

    /**
     * Waits for Common.parametri before tapping, so every settings row works with the parameters
     * the start-up fetch stores.
     */
    private Impostazioni dallaHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> Common.parametri != null);
        avviata(home); // drop anything the start-up fetch started
        tocca(home, R.id.imageInfo);
        // apri returns the started screen as the given class, so the caller gets a live
        // Impostazioni to tap on.
        return apri(home, Impostazioni.class);
    }

    /**
     * Reads the version name and code from the package manager, so the expected texts follow
     * whatever the build sets.
     */
    private static PackageInfo manifest() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
    }

    @Test
    public void eachRowOpensItsScreen() {
        Impostazioni imp = dallaHome();
        // righe and schermi are paired by index: tapping righe[i] must start schermi[i], so both
        // arrays must keep the same length and order.
        int[] righe = {R.id.relativeCondizione, R.id.relativePrivacy, R.id.relativeInfoSviluppatore,
                R.id.relativeVersioneApp, R.id.relativeDoveSiamo, R.id.relativeLogin};
        Class<?>[] schermi = {CondizioniUtilizzo.class, Privacy.class, InfoSviluppatore.class,
                VersioneApp.class, DoveSiamo.class, Login.class};
        for (int i = 0; i < righe.length; i++) {
            tocca(imp, righe[i]);
            // asSubclass turns the Class<?> into an Activity class so it fits apri's parameter; a
            // row that starts nothing or the wrong screen fails here.
            assertNotNull(apri(imp, schermi[i].asSubclass(Activity.class)));
        }

        // Offline the terms row only says so.
        shadowOf((ConnectivityManager) imp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network set just above, tapping the terms row starts no activity and
        // shows an alert dialog instead.
        tocca(imp, R.id.relativeCondizione);
        assertNull(avviata(imp));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // The alert text must be exactly the no-connection string resource.
        assertEquals(imp.getString(R.string.nessuna_connessione_internet),
                shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void termsAndPrivacyLoadTheirPdf() {
        // Runs the home start-up first so Common.parametri is filled before these screens are
        // built on their own.
        dallaHome();
        String viewer = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
        WebView w = Robolectric.buildActivity(CondizioniUtilizzo.class).setup().get().findViewById(R.id.webView);
        // The web view is given the viewer prefix followed by the backend's PDF address, so a
        // change to either part breaks this comparison.
        assertEquals(viewer + backend.base + "pdf/condizioni.pdf", shadowOf(w).getLastLoadedUrl());
        Privacy privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        w = privacy.findViewById(R.id.webView);
        assertEquals(viewer + backend.base + "pdf/privacy.pdf", shadowOf(w).getLastLoadedUrl());
        assertEquals("Privacy", privacy.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void contactMailCarriesVersion() throws Exception {
        // Built directly, without going through settings.
        InfoSviluppatore info = Robolectric.buildActivity(InfoSviluppatore.class).setup().get();
        tocca(info, R.id.btnContattaci);
        Intent scelta = avviata(info);
        // The mail goes out through a chooser, and the real send intent is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
        Intent mail = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Exactly one recipient address is expected.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        PackageInfo p = manifest();
        // The mail body must contain the version as " name(code)" followed by a newline; for name
        // 1.0 and code 5 that is " 1.0(5)\n".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" " + p.versionName + "(" + p.versionCode + ")\n"));
    }

    @Test
    public void versionShowsManifestAndTestFlag() throws Exception {
        PackageInfo p = manifest();
        // The expected text has no user flag yet and ends with a trailing space, to which the
        // stored user's flag is later appended.
        String atteso = "Versione " + p.versionName + " (" + p.versionCode + ") ";
        VersioneApp v = Robolectric.buildActivity(VersioneApp.class).setup().get();
        assertEquals(atteso, ((TextView) v.findViewById(R.id.textVersioneApp)).getText().toString());

        // Storing a user under the Paper key "user" changes the text; a fresh activity is built
        // because the text is only read when the screen is created.
        Paper.book().write("user", new O_User("", "11", "", "2", "", "3", "S", "S", "cassa", "cassa123"));
        v = Robolectric.buildActivity(VersioneApp.class).setup().get();
        // With this user stored, "S" follows the trailing space.
        assertEquals(atteso + "S", ((TextView) v.findViewById(R.id.textVersioneApp)).getText().toString());
    }
}
