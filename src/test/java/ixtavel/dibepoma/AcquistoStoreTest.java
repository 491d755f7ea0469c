/*
 * Tests the end of the purchase: payment on PagaCarta by card, by cash and by ticket codes, the
 * card web page, and what each leaves in the backend bookings and in the local ObjectBox store of
 * O_Biglietto_Acquistato. Each test builds on the AcquistoHarness steps, then checks screens,
 * toasts, dialogs and backend state. The failure cases cover a refused payment, leaving PagaCarta
 * with back, a paid page whose tickets cannot be fetched, and ticket codes with no network or no
 * server.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import backend.Dati;
import io.objectbox.Box;
import okhttp3.OkHttpClient;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.utilita.ObjectBox;

/** Issue 5 through PagaCarta and the ticket store: card, web page, cash, ticket codes, back. */
@RunWith(RobolectricTestRunner.class)
public class AcquistoStoreTest extends AcquistoHarness {

    private static Box<O_Biglietto_Acquistato> box() {
        // The box is fetched on every call, so counts reflect the store after the step just run.
        return ObjectBox.get().boxFor(O_Biglietto_Acquistato.class);
    }

    /** Details filled in, paid by card with this nonce in the Drop-in stand-in: PagaCarta (ritorno null: one way). */
    private PagaCarta pagaCarta(String nonce, String ritorno) throws Exception {
        // Ride 101 with two seats, and a return only when ritorno is not null.
        Dettaglio_Acquisto a = dettaglio("101", ritorno, "2");
        compila(a);
        tocca(a, R.id.btnAcquista);
        aspettaAvvio(a);
        // The result is set before dropIn runs the activity, so the nonce, the brand and the last
        // digits reach PagaCarta.
        DropInActivity.setResultForTest(Activity.RESULT_OK, new DropInResult(new CardNonce(nonce, "Visa", "42")));
        dropIn(a);
        return apri(a, PagaCarta.class);
    }

    private static BigliettoAcquistato acquistato(Activity a) {
        aspettaAvvio(a);
        return apri(a, BigliettoAcquistato.class);
    }

    @Test
    public void carta() throws Exception {
        PagaCarta p = pagaCarta("nonce-visa", null);
        assertEquals("Visa", ((TextView) p.findViewById(R.id.textTipoCarta)).getText().toString());
        // The card reference ends with the last digits given in the CardNonce, "42".
        assertTrue(((TextView) p.findViewById(R.id.textRiferimento)).getText().toString().endsWith("42"));
        tocca(p, R.id.btnAcquista);
        BigliettoAcquistato b = acquistato(p);
        assertEquals("anna.neri@example.com", ((TextView) b.findViewById(R.id.textMail)).getText().toString());
        // The first payment the backend records carries the nonce under nonceClient_andata.
        assertEquals("nonce-visa", backend.dati.pagamenti.get(0).get("nonceClient_andata"));
        // Two seats were requested in pagaCarta, hence two stored tickets.
        assertEquals(2, box().count());
        assertEquals(ultima(), box().getAll().get(0).getId_pren());
        // The send is awaited rather than asserted at once, because it completes after the screen
        // appears.
        aspetta(() -> backend.dati.invii.size() == 1);

        tocca(b, R.id.btnPDF);
        ViewPdf v = apri(b, ViewPdf.class);
        PDFView pdf = v.findViewById(R.id.pdfView);
        // The wait lasts until the viewer reports one loaded page.
        aspetta(() -> pdf.getPageCount() == 1);
    }

    @Test
    public void pagamentoRifiutato() throws Exception {
        // An empty nonce makes the backend refuse the payment, and the app shows the refusal text
        // in an alert.
        PagaCarta p = pagaCarta("", null);
        tocca(p, R.id.btnAcquista);
        aspetta(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pagamento non autorizzato", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Tapping OK is what closes PagaCarta; the booking is then expected to be cancelled, with
        // nothing stored locally.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        aspetta(p::isFinishing);
        assertEquals(Dati.ANNULLATA, stato(ultima()));
        assertEquals(0, box().count());
    }

    @Test
    public void indietroDaPagaCarta() throws Exception {
        PagaCarta p = pagaCarta("nonce-visa", null);
        // Back is sent by calling onKeyDown directly, with null for the event.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        aspetta(p::isFinishing);
        assertEquals(Dati.ANNULLATA, stato(ultima()));

        // round trip: the outbound is released, the return release does not reach the server
        PagaCarta ar = pagaCarta("nonce-visa", "201");
        // In a round trip the outbound booking is created just before the return one, so its id is
        // the last id minus one: a last id of "12" gives "11".
        String and = String.valueOf(Integer.parseInt(ultima()) - 1);
        // Reflection reaches PagaCarta's private OkHttpClient so a failing interceptor can be
        // added without changing the class.
        Field f = PagaCarta.class.getDeclaredField("client");
        f.setAccessible(true);
        final int[] chiamate = {0};
        f.set(ar, ((OkHttpClient) f.get(ar)).newBuilder().addInterceptor(ch -> {
            // The counter lets the first request through and fails the second, so the outbound
            // release succeeds and the return release gets an IOException.
            if (++chiamate[0] == 2) throw new IOException("rete assente");
            return ch.proceed(ch.request());
        }).build());
        ar.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        aspetta(ar::isFinishing);
        // The failure is reported by a toast, and the screen still closes.
        assertEquals(ar.getString(R.string.errore_nella_pulizia_della_prenotazione), ShadowToast.getTextOfLatestToast());
        assertEquals(Dati.ANNULLATA, stato(and));
        // The return booking stays reserved because its release never reached the server.
        assertEquals(Dati.RISERVATA, stato(ultima()));
    }

    @Test
    public void paginaWeb() throws Exception {
        Dettaglio_Acquisto a = dettaglio("103", null, "1");
        WebView web = paginaWeb(a);
        Uri pagina = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The URL is compared without its query, which separates the page address from the
        // parameters checked below.
        assertEquals(backend.base + "pagaNavetta", pagina.buildUpon().clearQuery().build().toString());
        assertEquals(ultima(), pagina.getQueryParameter("id_and"));
        // id_rit is "0" for a one-way purchase.
        assertEquals("0", pagina.getQueryParameter("id_rit"));
        // Paying with the page's token for the outbound booking is expected to return null from
        // backend.paga.
        assertNull(backend.paga(pagina.getQueryParameter("ctoken"), pagina.getQueryParameter("id_and")));
        ((Dettaglio_Acquisto.WebViewJsInterface) shadowOf(web).getJavascriptInterface("handler")).handleMessage("OK");
        // acquistato waits for the screen the app starts once the handler has received "OK".
        BigliettoAcquistato b = acquistato(a);
        assertEquals("anna.neri@example.com", ((TextView) b.findViewById(R.id.textMail)).getText().toString());
        assertEquals(1, box().count());
        // A purchase made on the web page is stored with status PREN.
        assertEquals("PREN", box().getAll().get(0).getStato_biglietto());
    }

    /** Paid on the web page, but the tickets cannot be fetched: the user is told. */
    @Test
    public void paginaWebSenzaBiglietti() throws Exception {
        Dettaglio_Acquisto a = dettaglio("103", null, "1");
        Uri pagina = Uri.parse(shadowOf(paginaWeb(a)).getLastLoadedUrl());
        assertNull(backend.paga(pagina.getQueryParameter("ctoken"), pagina.getQueryParameter("id_and")));
        // Stopping the backend after the payment makes the following ticket fetch fail.
        backend.stop();
        ((Dettaglio_Acquisto.WebViewJsInterface) shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("handler")).handleMessage("OK");
        aspetta(() -> a.getString(R.string.errore_nella_lettura_dei_parametri).equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the user stays on the purchase screen.
        assertNull(avviata(a));
    }

    @Test
    public void contanti() throws Exception {
        // With this user the purchase button reads as payment in cash.
        utente("cassa");
        Dettaglio_Acquisto a = dettaglio("101", null, "1");
        assertEquals(a.getString(R.string.paga_in_contanti), ((TextView) a.findViewById(R.id.btnAcquista)).getText().toString());
        compila(a);
        tocca(a, R.id.btnAcquista);
        aspettaAvvio(a);
        PagaCarta p = apri(a, PagaCarta.class);
        assertEquals(a.getString(R.string.paga_in_contanti), ((TextView) p.findViewById(R.id.textTipoCarta)).getText().toString());
        tocca(p, R.id.btnAcquista);
        acquistato(p);
        assertEquals("contanti", backend.dati.pagamenti.get(0).get("tipo"));
        // The cash payment is recorded under the logged-in user's id, "11" in the backend data.
        assertEquals("11", backend.dati.pagamenti.get(0).get("id_utente"));
        // Nothing is added to the local store for a cash purchase.
        assertEquals(0, box().count());
    }

    @Test
    public void codici() throws Exception {
        // Ticket 1001's status is blanked in the backend before the local copies are made, so its
        // stored copy gets an empty status too.
        backend.dati.biglietti.get("1001").stato = "";
        // The tickets are stored in this order, and the rows on the code screen are checked
        // against the expected order below.
        for (String id : new String[]{"1003", "1004", "1002", "1001"}) {
            Dati.Biglietto x = backend.dati.biglietti.get(id);
            O_Biglietto_Acquistato s = new O_Biglietto_Acquistato();
            s.setId_biglietto(id); s.setCod_biglietto(x.cod); s.setPnr_biglietto(x.pnr); s.setStato_biglietto(x.stato);
            s.setSw_aerop(backend.dati.swAerop(backend.dati.corse.get(x.pren.idCorsa)));
            box().put(s);
        }
        RiscattaBiglietto r = codici("101", null, "2");
        String id = ultima();
        assertEquals(Dati.RISERVATA, stato(id));
        String[] attesi = {"NV101004", "H2LC6J", "NV101001", "K7PX2Q"};
        // The view ids on the code screen are 0 and 1 for the codes and 50 and 51 for the PNRs;
        // two tickets fill two rows, so no view has id 2.
        int[] campi = {0, 50, 1, 51};
        for (int i = 0; i < campi.length; i++)
            assertEquals(attesi[i], ((TextView) r.findViewById(campi[i])).getText().toString());
        assertNull(r.findViewById(2));

        prosegui(r);
        aspettaAvvio(r);
        PagaCarta p = apri(r, PagaCarta.class);
        assertEquals(p.getString(R.string.codice_biglietto_m), ((TextView) p.findViewById(R.id.textTipoCarta)).getText().toString());
        tocca(p, R.id.btnAcquista);
        acquistato(p);
        // The ticket used by code is now linked to the new booking object in the backend.
        assertSame(backend.dati.prenotazioni.get(id), backend.dati.biglietti.get("1004").pren);
        List<O_Biglietto_Acquistato> salvati = box().getAll();
        // The purchase adds no entries beyond the four put in before it.
        assertEquals(4, salvati.size());
        assertEquals("PREN", salvati.get(1).getStato_biglietto());
        assertEquals(id, salvati.get(3).getId_pren());
    }

    /** Ticket codes with no connection, then with no server: the screen is not left blocked, and the failure is told. */
    @Test
    public void codiciSenzaRete() throws Exception {
        backend.dati.biglietti.get("1003").stato = "";
        utente("agenzia");
        RiscattaBiglietto r = codici("301", null, "1");
        // Views 0 and 50 are the first row's code and PNR fields.
        scrivi(r, 0, "NV101003"); scrivi(r, 50, "Z9WQ4D");
        prosegui(r);
        aspettaAvvio(r);
        PagaCarta p = apri(r, PagaCarta.class);
        ConnectivityManager cm = (ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rete = cm.getActiveNetworkInfo();
        // With no active network, the app's connection check fails before any call is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        tocca(p, R.id.btnAcquista);
        // No progress dialog may be left showing after the offline refusal.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertEquals(p.getString(R.string.nessuna_connessione_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The network is restored, so the second attempt reaches the call, which fails because the
        // server is stopped.
        shadowOf(cm).setActiveNetworkInfo(rete);
        backend.stop();
        tocca(p, R.id.btnAcquista);
        aspetta(() -> p.getString(R.string.errore_nella_verifica_associazione_biglietti).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
