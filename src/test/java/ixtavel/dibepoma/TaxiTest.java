/*
 * Tests the taxi payment flow against the backend. taxi() reaches TaxiDatiViaggioActivity through
 * the home screen's individual-trip dialog, and cerca types a ticket code and PNR and presses
 * Avanti. After that, risposta waits for the toast the answer gives and checks that no screen
 * started, while paga waits for PagaTaxiActivity and opens it. The tests steer the answers by
 * changing backend.dati or by putting another server on the backend's port.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

/** Issue 8: the taxi payment, from the home screen's individual-trip dialog to the payment page. */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest extends AppHarness {

    /** Home, individual-trip dialog, "Paga": the taxi screen. */
    private TaxiDatiViaggioActivity taxi() {
        concediPermessi();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tocca(home, R.id.relativeIndividuale);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.btnPaga).performClick();
        // The Paga button's start may come later, so the helper waits until a start is pending
        // before opening the screen.
        aspetta(() -> shadowOf(home).peekNextStartedActivity() != null);
        return apri(home, TaxiDatiViaggioActivity.class);
    }

    private static void cerca(TaxiDatiViaggioActivity t, String cod, String pnr) {
        ((EditText) t.findViewById(R.id.edtBiglietto)).setText(cod);
        ((EditText) t.findViewById(R.id.edtPnr)).setText(pnr);
        tocca(t, R.id.btnAvanti);
    }

    /** The toast the server's answer gives; the screen stays. */
    private static String risposta(TaxiDatiViaggioActivity t, String cod, String pnr) {
        // Counting toasts first makes the wait need a new toast; otherwise an earlier step's toast
        // would satisfy it at once.
        int n = ShadowToast.shownToastCount();
        cerca(t, cod, pnr);
        aspetta(() -> ShadowToast.shownToastCount() > n);
        // An answer that is only a toast must not open the payment page.
        assertNull(avviata(t));
        return ShadowToast.getTextOfLatestToast();
    }

    private static PagaTaxiActivity paga(TaxiDatiViaggioActivity t, String cod, String pnr) {
        cerca(t, cod, pnr);
        aspetta(() -> shadowOf(t).peekNextStartedActivity() != null);
        return apri(t, PagaTaxiActivity.class);
    }

    private static String testo(PagaTaxiActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void checksCodeAndPnr() {
        TaxiDatiViaggioActivity t = taxi();
        // An empty code and an empty PNR are refused with their own messages, the code being
        // checked first.
        cerca(t, "", "K7PX2Q");
        assertEquals("Inserire il codice del biglietto!", ShadowToast.getTextOfLatestToast());
        cerca(t, "NV101001", "");
        assertEquals("Inserire il codice PNR!", ShadowToast.getTextOfLatestToast());
        // A known code with a wrong PNR gives the server's not-found text.
        assertEquals("Biglietto inesistente: controllare codice e PNR", risposta(t, "NV101001", "M3TR8B"));
    }

    @Test
    public void knownTicketOpensPaymentPage() throws Exception {
        PagaTaxiActivity p = paga(taxi(), "NV101001", "K7PX2Q");
        assertEquals("Aeroporto - Terminal Arrivi - Porto - Molo Traghetti", testo(p, R.id.textViaggio));
        assertEquals("10/07/2025 06:00", testo(p, R.id.textDataOra));
        // The booking of NV101001 has two tickets still in PREN state, and the server counts only
        // those, hence 2 persone.
        assertEquals("2 persone", testo(p, R.id.textPosti));
        assertEquals("CODICE BIGLIETTO: NV101001 - PNR: K7PX2Q", testo(p, R.id.textCodice));
        String url = shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view loads the backend's pagaTaxi page for ticket id 1001, followed by more
        // query parameters.
        assertTrue(url, url.startsWith(backend.base + "pagaTaxi?id_biglietto=1001&"));
        // The page is fetched again over HTTP and read whole (delimiter \A) to check that it names
        // the code and the PNR.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("<b id=\"codice\">NV101001</b>, PNR K7PX2Q"));
        }
    }

    /** A cancelled ticket is refused, and cancelled seats are not counted. */
    @Test
    public void cancelledTickets() {
        TaxiDatiViaggioActivity t = taxi();
        assertEquals("Biglietto disdetto: non vale per il taxi", risposta(t, "NV101003", "Z9WQ4D"));
        // Emptying the stato of ticket 1002, as a cancellation does, leaves one PREN ticket in the
        // booking, so the count drops to 1 persona.
        backend.dati.biglietti.get("1002").stato = "";
        assertEquals("1 persona", testo(paga(t, "NV101001", "K7PX2Q"), R.id.textPosti));
    }

    @Test
    public void serverErrorIsNamed() throws Exception {
        TaxiDatiViaggioActivity t = taxi();
        backend.stop();
        // A server that answers every path with 500 and no body takes the backend's port, which
        // assumes the backend was started on the backend.port value (18089 by default).
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 18089)), 0);
        s.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        s.start();
        try {
            // An HTTP error status gives this message, while the connection failure that follows
            // once this server stops gives the string resource checked next.
            assertEquals("Impossibile effettuare il recupero dei dati del biglietto", risposta(t, "NV101001", "K7PX2Q"));
        } finally {
            s.stop(0);
        }
        // no server at all
        assertEquals(t.getString(R.string.errore_nel_recupero_dati_biglietto), risposta(t, "NV101001", "K7PX2Q"));
    }
}
