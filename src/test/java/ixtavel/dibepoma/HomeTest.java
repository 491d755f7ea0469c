/*
 * Exercises the home screen MainActivity against the backend replacement. It covers the launcher
 * Splash that leads to it, the minimum-version gate driven by the backend's parameters, and
 * fetching missing parameters when a tile is tapped. It also covers the banner carousel and the
 * individual-trip dialog, whose call list is ordered by the stored client code. Most tests build
 * the home through casa, which waits until the asynchronous fetch sets Common.parametri. They then
 * check navigation through the intents consumed by avviata and apri.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.baoyz.actionsheet.ActionSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.utilita.PutSetClienteStorage;

/** The home screen (issue 3): start, version gate, banners, individual trip, info. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHarness {

    /**
     * Returns only after the parameter fetch has finished, so the taps that follow go through the
     * version gate instead of triggering a fetch.
     */
    private static MainActivity casa() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> Common.parametri != null);
        return home;
    }

    /** The image of banner i, turned to and loaded. */
    static ImageView banner(ViewPager pager, int i) {
        // ViewPager keeps its pages as children in no fixed order, so the page is found by its
        // left edge. Page 2, for example, starts at 2 × width. If no child sits there, pagina
        // stays null and findViewById throws.
        pager.setCurrentItem(i, false);
        ShadowLooper.idleMainLooper();
        View pagina = null;
        for (int c = 0; c < pager.getChildCount(); c++)
            if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) pagina = pager.getChildAt(c);
        ImageView img = pagina.findViewById(R.id.imgDisplay);
        // The image loads asynchronously, so the wait lasts until it has a drawable.
        aspetta(() -> img.getDrawable() != null);
        return img;
    }

    private static AlertDialog dialogoIndividuale(MainActivity home) {
        tocca(home, R.id.relativeIndividuale);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ActionSheet chiama(MainActivity home) {
        return chiama(home, dialogoIndividuale(home));
    }

    /** Taps the dialog's call button; the action sheet it shows, if any. */
    private static ActionSheet chiama(MainActivity home, AlertDialog d) {
        d.findViewById(R.id.btnChiama).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet is found by its fragment tag. It is null when the tap asked for a permission
        // instead.
        return (ActionSheet) home.getSupportFragmentManager().findFragmentByTag(ActionSheet.TAG);
    }

    /** The update dialog is showing. */
    private static boolean aggiorna() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf keeps a missing message from throwing, and the prefix identifies the
        // update prompt.
        return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("La tua app non è aggiornata.");
    }

    private static String testo(ActionSheet s, int i) {
        return s.getOtherButton(i).getText().toString();
    }

    @Test
    public void startOpensHome() throws Exception {
        Activity splash = avviaLauncher();
        assertTrue(splash instanceof Splash);
        // the splash waits without holding the UI thread: it is on screen, then moves on
        assertFalse(splash.isFinishing());
        assertNull(avviata(splash));
        // Idling 5 s of looper time runs the splash's delayed step; before that, the splash has
        // started nothing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        apri(splash, MainActivity.class);
        aspetta(() -> Common.parametri != null);
        // The parameters come from the backend: min_ver_app "4", and the taxi payment URL built on
        // backend.base.
        assertEquals("4", Common.parametri.getMin_ver_app());
        assertEquals(backend.base + "pagaTaxi", Common.parametri.getUrl_pagaTaxi());
    }

    @Test
    public void versionGate() {
        Map<String, Object> par = backend.dati.parametri.get("0");
        // The backend's parameter map is changed in place, so the next fetch sees min_ver_app 5
        // and the gate shows the update dialog.
        par.put("min_ver_app", 5);
        MainActivity home = casa();
        aspetta(HomeTest::aggiorna);
        // no permission yet: the tap asks for it
        tocca(home, R.id.relativeCollettivo);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // from target 33 on, the system denies that request without asking
        assertTrue(home.getApplicationInfo().targetSdkVersion < 33);
        avviata(home); // the request's own intent
        concediPermessi();
        // Resetting means aggiorna only sees a dialog raised by the next tap; no screen may open
        // behind it.
        ShadowAlertDialog.reset();
        tocca(home, R.id.relativeCollettivo);
        assertTrue(aggiorna());
        assertNull(avviata(home));

        // Back at 4, a new home fetches again and every tile passes the gate to its own screen.
        par.put("min_ver_app", 4);
        MainActivity nuova = casa();
        aspetta(() -> "4".equals(Common.parametri.getMin_ver_app()));
        tocca(nuova, R.id.relativeCollettivo);
        apri(nuova, RicercaViaggio.class);
        tocca(nuova, R.id.relativePianifica);
        apri(nuova, PianificaViaggioIntro.class);
        tocca(nuova, R.id.relativeBiglietti);
        // MieiBiglietti is only checked by name, not built.
        assertEquals(MieiBiglietti.class.getName(), avviata(nuova).getComponent().getClassName());
        dialogoIndividuale(nuova).findViewById(R.id.btnPaga).performClick();
        ShadowLooper.idleMainLooper();
        apri(nuova, TaxiDatiViaggioActivity.class);
    }

    /** A tile tapped while the parameters are missing fetches them, then opens its screen through the gate. */
    @Test
    public void tileWaitsForParameters() {
        // With the parameters removed, the start-up fetch fails with a toast and Common.parametri
        // stays null.
        Map<String, Object> par = backend.dati.parametri.remove("0");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> "Impossibile leggere i parametri".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Common.parametri);

        backend.dati.parametri.put("0", par);
        // With parameters available again, the tap first fetches them and only then opens
        // PianificaViaggioIntro.
        tocca(home, R.id.relativePianifica);
        aspetta(() -> shadowOf(home).peekNextStartedActivity() != null);
        apri(home, PianificaViaggioIntro.class);

        // Clearing the static again forces the next tap to fetch, this time with min_ver_app 5,
        // which shows the update dialog instead of a screen.
        Common.parametri = null;
        par.put("min_ver_app", 5);
        tocca(home, R.id.relativePianifica);
        aspetta(HomeTest::aggiorna);
        assertNull(avviata(home));

        // server unreachable: the tap is answered with a message, no screen
        Common.parametri = null;
        backend.stop();
        tocca(home, R.id.relativePianifica);
        aspetta(() -> home.getString(R.string.errore_nella_lettura_dei_parametri).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(avviata(home));
    }

    @Test
    public void bannerCarousel() {
        MainActivity home = casa();
        AutoScrollViewPager pager = home.findViewById(R.id.viewPager);
        aspetta(() -> pager.getAdapter() != null);
        // four banners in the feed, one inactive; shown in ord_vis order, each with its link
        String[] link = {null, "https://www.example.com/escursioni", "https://www.example.com/hotel"};
        // Three pages are expected, not four, so the inactive banner is left out.
        assertEquals(link.length, pager.getAdapter().getCount());
        for (int i = 0; i < link.length; i++) {
            banner(pager, i).performClick();
            Intent aperta = avviata(home);
            // The first banner has no link, so its click starts nothing and avviata gives null.
            assertEquals(link[i], aperta == null ? null : aperta.getDataString());
        }
        // it turns by itself, back to the first after the last
        ShadowLooper.idleMainLooper(AutoScrollViewPager.DEFAULT_INTERVAL, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(AutoScrollViewPager.DEFAULT_INTERVAL, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void individualTrip() {
        // Client "2" puts Servizio B first; client "1", in callRules, puts Servizio A first.
        PutSetClienteStorage.scriviCliente(RuntimeEnvironment.getApplication(), "2");
        concediPermessi();
        MainActivity home = casa();
        AlertDialog dialogo = dialogoIndividuale(home);
        ActionSheet sheet = chiama(home, dialogo);
        assertEquals("Servizio B 3330000002", testo(sheet, 0));
        assertEquals("Servizio A 3330000001", testo(sheet, 1));
        // Showing the sheet dismisses the dialog it came from.
        assertFalse(dialogo.isShowing());
        sheet.getOtherButton(1).performClick();
        Intent call = avviata(home);
        // The chosen entry places the call directly with ACTION_CALL, as tel: followed by the
        // number it shows.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:3330000001", call.getDataString());
    }

    @Test
    public void callRules() {
        MainActivity home = casa();
        // without CALL_PHONE the call button asks for it and shows no sheet
        assertNull(chiama(home));
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        avviata(home); // the request's own intent

        concediPermessi();
        PutSetClienteStorage.scriviCliente(home, "1");
        ActionSheet sheet = chiama(home);
        assertEquals("Servizio A 3330000001", testo(sheet, 0));
        assertEquals("Servizio B 3330000002", testo(sheet, 1));
        sheet.getOtherButton(0).performClick();
        assertEquals("tel:3330000001", avviata(home).getDataString());

        // any other client: either order, but each entry calls the number it shows
        PutSetClienteStorage.scriviCliente(home, "");
        for (int i = 0; i < 2; i++) {
            sheet = chiama(home);
            String voce = testo(sheet, i);
            sheet.getOtherButton(i).performClick();
            // The number is the scheme-specific part of the tel: URI: "tel:3330000001" gives
            // "3330000001", which the entry's text must end with.
            assertTrue(voce.endsWith(avviata(home).getData().getSchemeSpecificPart()));
        }

        // permission withdrawn while the sheet is open: no call
        sheet = chiama(home);
        // The permission is withdrawn after the sheet is shown, so it is checked again when the
        // entry is tapped, and no call intent follows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        sheet.getOtherButton(0).performClick();
        assertNull(avviata(home));
    }

    @Test
    public void infoOpensSettings() {
        MainActivity home = casa();
        // The info icon opens the Impostazioni screen, which apri builds with the intent the home
        // screen started.
        tocca(home, R.id.imageInfo);
        apri(home, Impostazioni.class);
    }
}
