/*
 * Covers the "My tickets" screens. The list is read from the local ObjectBox store of purchased
 * tickets, which salva fills from backend ticket data the way a purchase would. A ticket can be
 * cancelled from its details screen or by entering code and PNR; both routes end in a confirmation
 * dialog, and on success the screen closes with RESULT_OK. The test then checks the backend's
 * state, the local copy, and the list after the result is handed back through ritorna. Cancelled
 * tickets have an empty state and show as reusable.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.objectbox.Box;
import io.paperdb.Paper;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.utilita.ObjectBox;

/** My tickets (issue 7): the list, a ticket's details, cancelling from the details or by code and PNR. */
@RunWith(RobolectricTestRunner.class)
public class MieiBigliettiStoreTest extends AppHarness {

    /**
     * The store is opened afresh on each call, so it reflects writes the app made in between.
     */
    private Box<O_Biglietto_Acquistato> box() {
        return ObjectBox.get().boxFor(O_Biglietto_Acquistato.class);
    }

    /** Stores the local copy of a backend ticket, as the purchase does. */
    private void salva(String id) throws Exception {
        // Builds the JSON the backend would send for ticket id, then copies field by field, so the
        // local copy matches what the server holds.
        JSONObject j = backend.dati.bigliettoJson(backend.dati.biglietti.get(id));
        O_Biglietto_Acquistato o = new O_Biglietto_Acquistato();
        o.setId_biglietto(id); o.setCod_biglietto(j.getString("cod_biglietto")); o.setPnr_biglietto(j.getString("pnr_biglietto"));
        o.setStato_biglietto(j.getString("stato_biglietto")); o.setData_part_str(j.getString("data_part_str"));
        o.setOra_part_str(j.getString("ora_part_str")); o.setDescr_fermata_part(j.getString("descr_fermata_part"));
        o.setDescr_fermata_arr(j.getString("descr_fermata_arr"));
        box().put(o);
    }

    /** Home, then "My tickets", as the user opens it. */
    private MieiBiglietti lista() {
        // Permissions are granted before the home screen starts.
        concediPermessi();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> Common.parametri != null);
        tocca(home, R.id.relativeBiglietti);
        return apri(home, MieiBiglietti.class);
    }

    /**
     * Reads a text from the i-th laid-out row; getChildAt counts only attached rows, so i must be
     * a row on screen.
     */
    private static String riga(Activity a, int i, int id) {
        RecyclerView rv = a.findViewById(R.id.recyclerBiglietti);
        return ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the confirmation dialog of ticket cod and returns it. */
    private static Dialog dialogo(String cod) {
        // Earlier dialogs may still be the latest, so this waits until the latest one shows, has
        // the code view, and its text starts with "cod / ".
        aspetta(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.textCodiceDisdetta);
            return t != null && d.isShowing() && t.getText().toString().startsWith(cod + " / ");
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void conferma(String cod) {
        // Only clicks once the right dialog is confirmed to be up.
        dialogo(cod).findViewById(R.id.btnConfermaDisdetta).performClick();
    }

    /** The screen the activity closed with, handed back to the list. */
    private static void ritorna(MieiBiglietti l, Activity a) {
        // Passes the finished screen's result code and data to the list, then idles the main
        // looper so the list refreshes before rows are read.
        shadowOf(l).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cerca(BigliettoDisdire a, String cod, String pnr) {
        ((EditText) a.findViewById(R.id.edtBiglietto)).setText(cod);
        ((EditText) a.findViewById(R.id.edtPnr)).setText(pnr);
        // The button reads both fields on click, so they must be set before the tap.
        tocca(a, R.id.btnDisdici);
    }

    @Test
    public void listTellsBookedFromReusable() throws Exception {
        // Both tickets go into the store before the list opens; the list reads it once, on start.
        salva("1001");
        salva("1003");
        MieiBiglietti l = lista();
        assertEquals(2, ((RecyclerView) l.findViewById(R.id.recyclerBiglietti)).getAdapter().getItemCount());
        assertEquals("Aeroporto - Terminal Arrivi - Porto - Molo Traghetti", riga(l, 0, R.id.textLuogo));
        assertEquals("Prenotato", riga(l, 0, R.id.textStato));
        // The date and time row is filled for a booked ticket.
        assertEquals("10/07/2025 06:00 - ", riga(l, 0, R.id.textDataOra));
        assertEquals("Riutilizzabile", riga(l, 1, R.id.textStato));
        RecyclerView rv = l.findViewById(R.id.recyclerBiglietti);
        // For a reusable ticket the date and time row is hidden entirely.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.textDataOra).getVisibility());
    }

    @Test
    public void detailsCancelBookedTicket() throws Exception {
        // The cancellation limit is set to 7 hours before the list opens, so the details message
        // is computed from it.
        backend.dati.parametri.get("0").put("ore_limite_disd", "7");
        salva("1001");
        MieiBiglietti l = lista();
        ((RecyclerView) l.findViewById(R.id.recyclerBiglietti)).getChildAt(0).performClick();
        DettagliBiglietto d = apri(l, DettagliBiglietto.class);
        // The details load asynchronously, so the test waits for the code before checking the
        // other fields.
        aspetta(() -> testo(d, R.id.textCodice).equals("NV101001"));
        assertEquals("Prenotato", testo(d, R.id.textStato));
        assertEquals("K7PX2Q", testo(d, R.id.textPnr));
        assertEquals("01/07/2025", testo(d, R.id.textDataPrenotazione));
        // A 06:00 departure less 7 hours gives 23:00 on the day before, which is the deadline this
        // message states.
        assertEquals("Puoi disdire questo biglietto fino alle ore 23:00 del giorno 09/07/2025.", testo(d, R.id.textMessaggio));
        tocca(d, R.id.btnDisdici);
        conferma("NV101001");
        aspetta(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // The backend and the local copy both end with an empty state, which the list then shows
        // as "Riutilizzabile".
        assertEquals("", backend.dati.biglietti.get("1001").stato);
        assertEquals("", box().getAll().get(0).getStato_biglietto());
        ritorna(l, d);
        assertEquals("Riutilizzabile", riga(l, 0, R.id.textStato));
    }

    @Test
    public void detailsOfReusableTicket() throws Exception {
        salva("1003");
        MieiBiglietti l = lista();
        ((RecyclerView) l.findViewById(R.id.recyclerBiglietti)).getChildAt(0).performClick();
        DettagliBiglietto d = apri(l, DettagliBiglietto.class);
        aspetta(() -> testo(d, R.id.textCodice).equals("NV101003"));
        assertEquals("Riutilizzabile", testo(d, R.id.textStato));
        assertEquals("Stazione Centrale", testo(d, R.id.textPartenza));
        assertTrue(testo(d, R.id.textMessaggio).startsWith("Per riutilizzare questo biglietto"));
        // A reusable ticket keeps the cancel button's space but hides it, so it is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btnDisdici).getVisibility());
    }

    @Test
    public void cancelByCodeAndPnr() throws Exception {
        salva("1001");
        MieiBiglietti l = lista();
        tocca(l, R.id.btnDisdici);
        BigliettoDisdire a = apri(l, BigliettoDisdire.class);
        // The code is checked before the PNR, so with both empty only the code toast shows.
        cerca(a, "", "");
        assertEquals("Inserire il codice del biglietto!", ShadowToast.getTextOfLatestToast());
        cerca(a, "NV101001", "");
        assertEquals("Inserire il codice PNR!", ShadowToast.getTextOfLatestToast());
        cerca(a, "NV101001", "XXXXXX");
        // A wrong PNR is refused by the backend and leaves the ticket booked, as the next line
        // checks.
        aspetta(() -> "Biglietto inesistente: controllare codice e PNR".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PREN", backend.dati.biglietti.get("1001").stato);
        cerca(a, "NV101001", "K7PX2Q");
        TextView data = dialogo("NV101001").findViewById(R.id.textDataPrenotazioneDisdetta);
        // The dialog shows departure date and time joined by " - ".
        assertEquals("10/07/2025 - 06:00", data.getText().toString());
        conferma("NV101001");
        aspetta(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("", backend.dati.biglietti.get("1001").stato);
        List<O_Biglietto_Acquistato> s = box().getAll();
        // The stored copy is updated in place, not added a second time.
        assertEquals(1, s.size());
        assertEquals("", s.get(0).getStato_biglietto());
        ritorna(l, a);
        assertEquals("Riutilizzabile", riga(l, 0, R.id.textStato));
    }

    /** The slip: a ticket with no local copy was stored as still booked. */
    @Test
    public void cancelWithoutLocalCopyStoresReusable() throws Exception {
        // The store starts empty here, with no salva call.
        MieiBiglietti l = lista();
        tocca(l, R.id.btnDisdici);
        BigliettoDisdire a = apri(l, BigliettoDisdire.class);
        cerca(a, "NV101002", "M3TR8B");
        conferma("NV101002");
        aspetta(a::isFinishing);
        List<O_Biglietto_Acquistato> s = box().getAll();
        assertEquals(1, s.size());
        // Cancelling by code leaves exactly one local entry, under the backend id of the ticket,
        // with an empty state.
        assertEquals("1002", s.get(0).getId_biglietto());
        assertEquals("", s.get(0).getStato_biglietto());
        ritorna(l, a);
        assertEquals("Riutilizzabile", riga(l, 0, R.id.textStato));
    }

    /**
     * Refused cancellation of a reusable ticket; a service user's cancellation leaves the store
     * alone; a server that is gone is told, at the confirmation and at the lookup.
     */
    @Test
    public void refusedUnreachableAndServiceUserCancellations() throws Exception {
        salva("1003");
        BigliettoDisdire a = Robolectric.buildActivity(BigliettoDisdire.class).setup().get();
        // Ticket 1003 is already reusable, so the backend refuses the cancellation; the screen
        // stays open and the store is untouched.
        cerca(a, "NV101003", "Z9WQ4D");
        conferma("NV101003");
        aspetta(() -> "Biglietto gia' disdetto".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(1, box().count());

        // From here on, this user is stored in the Paper book for the next screens.
        Paper.book().write("user", new O_User("", "11", "Biglietteria del Porto", "2", "", "3", "S", "S", "cassa", "cassa123"));
        BigliettoDisdire b = Robolectric.buildActivity(BigliettoDisdire.class).setup().get();
        cerca(b, "NV101002", "M3TR8B");
        conferma("NV101002");
        aspetta(b::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals("", backend.dati.biglietti.get("1002").stato);
        // With this user stored, the backend cancels 1002, yet the store still holds only the 1003
        // entry, so no local copy is written.
        assertEquals(1, box().count());

        BigliettoDisdire c = Robolectric.buildActivity(BigliettoDisdire.class).setup().get();
        cerca(c, "NV101001", "K7PX2Q");
        dialogo("NV101001");
        // The server is stopped after the dialog is up, so the lookup succeeds and only the
        // confirmation fails.
        backend.stop();
        conferma("NV101001");
        aspetta(() -> c.getString(R.string.errore_nella_disdetta_del_biglietto).equals(ShadowToast.getTextOfLatestToast()));
        cerca(c, "NV101001", "K7PX2Q");
        // A second lookup now fails as well, with its own error text, and the screen stays open.
        aspetta(() -> c.getString(R.string.errore_nel_recupero_dati_biglietto).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
    }
}
