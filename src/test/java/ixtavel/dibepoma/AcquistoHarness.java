/*
 * Drives the purchase flow in Robolectric against the test backend. corsa builds a ride as the
 * search answer would, dettaglio sets Common and opens Dettaglio_Acquisto, and compila fills the
 * passenger form. paginaWeb and codici then go on to the card web page or to the ticket-code
 * screen. The waiting helpers poll a condition through the inherited aspetta and then drain the
 * main looper, because the app's calls are answered on other threads. The backend's data and the
 * static fields of Common are the state shared between steps.
 */
package ixtavel.dibepoma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.Dati;
import io.paperdb.Paper;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.oggetti.O_Viaggio_Andata;
import ixtavel.dibepoma.oggetti.O_Viaggio_Ritorno;
import ixtavel.dibepoma.oggetti.O_corsa;
import ixtavel.dibepoma.utilita.PutSetClienteStorage;

/** Steps shared by the purchase tests (issue 5). */
abstract class AcquistoHarness extends AppHarness {

    /**
     * The keys are in the order of O_corsa's constructor parameters, and corsa copies them by
     * position, so both orders must match.
     */
    private static final String[] CHIAVI = {"data_partenza", "ora_partenza", "id_fermata_partenza",
            "descr_fermata_partenza", "ora_arrivo", "id_fermata_arrivo", "descr_fermata_arrivo", "direzione",
            "costo_biglietto", "num_posti_totali", "num_posti_prenotati", "id_corsa", "id_gest", "sw_aerop",
            "data_part_str", "ora_part_str", "ora_arr_str", "ora_part_CF_str", "ora_arrivo_CF_str"};

    /** The ride as the search answer carries it, on its next running day. */
    O_corsa corsa(String id) throws Exception {
        Dati.Corsa c = backend.dati.corse.get(id);
        // The search starts from tomorrow and moves one day at a time until the ride runs, so the
        // chosen date always lies in the future.
        LocalDate d = LocalDate.now().plusDays(1);
        while (!backend.dati.circola(c, d)) d = d.plusDays(1);
        // Passing 0 and fermate.size() - 1 covers the ride from its first stop to its last.
        JSONObject j = backend.dati.corsaJson(c, d, 0, c.fermate.size() - 1);
        String[] v = new String[CHIAVI.length];
        // optString gives "" for a missing key, so an absent field becomes an empty argument
        // instead of an exception.
        for (int i = 0; i < v.length; i++) v[i] = j.optString(CHIAVI[i]);
        return new O_corsa(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12],
                v[13], v[14], v[15], v[16], v[17], v[18]);
    }

    /** Common as the search screens leave it (idRitorno null: one way), then the details screen. */
    Dettaglio_Acquisto dettaglio(String idCorsa, String idRitorno, String posti) throws Exception {
        // The client record is written to storage before Dettaglio_Acquisto starts.
        PutSetClienteStorage.scriviCliente(RuntimeEnvironment.getApplication(), "1");
        // posti goes in the seats position; null and the empty strings fill the remaining
        // arguments.
        Common.currentViaggioAndata = new O_Viaggio_Andata(corsa(idCorsa), null, "", "", "", posti, "", "", "", "", "", "");
        // Only a return ride id sets Viaggio_AR and currentViaggioRitorno; with null, these fields
        // are not touched here.
        if (idRitorno != null) {
            Common.Viaggio_AR = true;
            Common.currentViaggioRitorno = new O_Viaggio_Ritorno(corsa(idRitorno), null, "", "", "", posti, "", "", "", "", "", "");
        }
        // setup takes the activity through create, start and resume, and aspettaRisposta then
        // waits for the call it makes when it opens.
        Dettaglio_Acquisto a = Robolectric.buildActivity(Dettaglio_Acquisto.class).setup().get();
        aspettaRisposta();
        return a;
    }

    /** Fills the form and buys by card on the web page: the page, once it shows. */
    WebView paginaWeb(Dettaglio_Acquisto a) {
        compila(a);
        WebView web = a.findViewById(R.id.webView);
        tocca(a, R.id.btnAcquista);
        // The wait lasts until the app makes the WebView visible, which shows the card step has
        // been reached.
        aspetta(() -> web.getVisibility() == View.VISIBLE);
        return web;
    }

    /** Stores the service user as Login does. */
    void utente(String login) {
        Dati.Utente u = backend.dati.utenti.get(login);
        // Paper has to be initialised before Paper.book() is used in the test process.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().write("user", new O_User("", u.idUtente, u.descr, u.idTipout, u.email, u.idProfilo,
                u.swTestPag, u.swPagaCont, u.login, u.pwd));
    }

    static void scrivi(Activity a, int id, String testo) {
        ((TextView) a.findViewById(id)).setText(testo);
    }

    static void compila(Activity a) {
        // The fields are set directly, as typing would set them, and the fixed values let later
        // checks compare them, such as the e-mail on the final screen.
        scrivi(a, R.id.edtNome, "Anna");
        scrivi(a, R.id.edtCognome, "Neri");
        scrivi(a, R.id.edtMail, "anna.neri@example.com");
        scrivi(a, R.id.edtTelefono, "3331112222");
        ((CompoundButton) a.findViewById(R.id.chkNewsletter)).setChecked(true);
    }

    /** Until the app's call has been answered: its progress dialog closed, then the answer's step run. */
    static void aspettaRisposta() throws InterruptedException {
        aspetta(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog of another kind, or no dialog at all, counts as answered, just like a
            // closed progress dialog.
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
        // The short sleep gives the worker thread time to post its result before the main looper
        // is drained.
        Thread.sleep(100);
        // idle runs everything queued on the main looper, including the step the answer posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the activity has started another screen. */
    static void aspettaAvvio(Activity a) {
        // peekNextStartedActivity looks without consuming, so the same intent can still be read
        // afterwards.
        aspetta(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    /** Runs the Drop-in stand-in the activity started and hands its answer back. */
    static void dropIn(Activity a) {
        aspettaAvvio(a);
        Intent i = avviata(a);
        // DropInActivity runs with the started intent and ends with the result set in advance
        // through setResultForTest.
        DropInActivity d = Robolectric.buildActivity(DropInActivity.class, i).setup().get();
        // receiveResult hands that result code and intent back to the starting activity as its
        // onActivityResult.
        shadowOf(a).receiveResult(i, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Details filled in, "Inserisci codice" tapped: the code screen the app opened. */
    RiscattaBiglietto codici(String idCorsa, String idRitorno, String posti) throws Exception {
        Dettaglio_Acquisto a = dettaglio(idCorsa, idRitorno, posti);
        compila(a);
        tocca(a, R.id.btnInserisciCodice);
        aspettaAvvio(a);
        return apri(a, RiscattaBiglietto.class);
    }

    /** The code screen's button (made in code, after the rows). */
    static void prosegui(RiscattaBiglietto r) {
        ViewGroup righe = r.findViewById(R.id.linearBiglietti);
        // performClick calls the button's listener directly, as a tap would.
        righe.getChildAt(righe.getChildCount() - 1).performClick();
    }

    String stato(String idPren) {
        return backend.dati.prenotazioni.get(idPren).stato;
    }

    /** The id of the booking made last. */
    String ultima() {
        String id = null;
        // This returns the last key in the map's iteration order, or null when the map is empty;
        // that key is the latest booking only while the order follows insertion.
        for (String k : backend.dati.prenotazioni.keySet()) id = k;
        return id;
    }
}
