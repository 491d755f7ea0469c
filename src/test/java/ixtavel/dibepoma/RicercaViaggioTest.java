/*
 * Drives the ride search screen under Robolectric the way a user would and checks what it shows
 * and what it hands on. apriRicerca reaches RicercaViaggio from the home screen. compila then
 * fills the date, places, return time and seats in the order the screen requires, and btnCerca
 * starts the search. rete waits until the screen's OkHttp dispatcher is idle and runs the
 * callbacks posted to the main looper, so assertions see the answers. Results are read from the
 * list extras CORSA and CORSA_R, from RecyclerView rows laid out by riga, and from the static
 * Common fields that the screens share. backend.dati is the server's live state, and senzaCorse
 * changes it.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.shawnlin.numberpicker.NumberPicker;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_corsa;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Issue 4: searching rides in RicercaViaggio and choosing them in CorsePartenza and CorseRitorno. */
@RunWith(RobolectricTestRunner.class)
public class RicercaViaggioTest extends AppHarness {

    /**
     * These are the exact display names the backend sends for the two stops; scegli finds them
     * with indexOf, so a rename in the backend's data breaks every search helper.
     */
    static final String AEROPORTO = "Aeroporto - Terminal Arrivi", PORTO = "Porto - Molo Traghetti";

    @Test
    public void luoghi() {
        RicercaViaggio r = apriRicerca();
        // Each place picker refuses to open until the step before it is done: departure needs the
        // outbound date, and arrival needs the departure.
        tocca(r, R.id.relativePartenza);
        assertToast(r, R.string.selezionare_prima_la_data_di_partenza);
        tocca(r, R.id.relativeArrivo);
        assertToast(r, R.string.selezionare_prima_il_luogo_di_partenza);

        // 25 December 2025 is answered as a holiday; the expected toast is the backend's
        // motivo_errore followed by the holiday name it sends in suppl_info, and the departure
        // picker then stays closed.
        data(r, 25, 12, 2025, 8, 0);
        assertEquals("Nessuna corsa nei giorni festivi: Natale", ShadowToast.getTextOfLatestToast());
        tocca(r, R.id.relativePartenza);
        assertToast(r, R.string.per_la_data_selezionata_non_ci_sono_corse_essendo_una_festivita);

        // On 13 July 2025 from 06:00 the departure list holds every stop that is not the last of a
        // ride running that day; after Stazione Centrale, the arrival list holds only stops that
        // come after it on such rides.
        data(r, 13, 7, 2025, 6, 0);
        assertEquals(Arrays.asList(AEROPORTO, PORTO, "Stazione Centrale", "Piazza del Duomo"),
                scegli(r, R.id.relativePartenza, "Stazione Centrale"));
        assertEquals(Arrays.asList(PORTO, "Piazza del Duomo"), scegli(r, R.id.relativeArrivo, PORTO));
        // The chosen arrival is written into its label on the screen.
        assertEquals(PORTO, testo(r, R.id.textLuogoArrivoSelez));
    }

    @Test
    public void dataOraPosti() {
        RicercaViaggio r = apriRicerca();
        Switch ar = r.findViewById(R.id.switchAR);
        // Turning the return trip on shows the return card, but its time picker still needs the
        // outbound date first.
        ar.setChecked(true);
        assertEquals(View.VISIBLE, r.findViewById(R.id.cardDataOraRitorno).getVisibility());
        tocca(r, R.id.cardDataOraRitorno);
        assertToast(r, R.string.selezionare_la_data_e_ora_dell_andata_);

        int anno = LocalDate.now().getYear() + 1; // dates up to the end of next year
        // 10 July of next year is always in the future and still inside that range, so the picker
        // accepts it on any run day.
        data(r, 10, 7, anno, 6, 30);
        assertTrue(testo(r, R.id.textDataOraAndataSelz).endsWith(anno + " 06:30"));
        // The return label ends with the same year because the return is on the outbound date;
        // only its time is picked.
        oraRitorno(r, 19, 5);
        assertTrue(testo(r, R.id.textDataOraRitornoSelz).endsWith(anno + " 19:05"));

        tocca(r, R.id.cardNumeriPosti);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker np = d.findViewById(R.id.number_picker);
        // The seat picker stops at 6, so posti() can only ask for 1 to 6.
        assertEquals(6, np.getMaxValue());
        np.setValue(3);
        clic(d);
        assertEquals("3", testo(r, R.id.textNumeroPostiSelez));

        // Turning the switch off hides the card and puts the prompt text back, so the return time
        // chosen above is not kept.
        ar.setChecked(false);
        assertEquals(View.GONE, r.findViewById(R.id.cardDataOraRitorno).getVisibility());
        assertEquals(r.getString(R.string.seleziona_l_ora_del_ritorno_), testo(r, R.id.textDataOraRitornoSelz));
    }

    @Test
    public void cercaSoloAndata() {
        RicercaViaggio r = apriRicerca();
        ((Switch) r.findViewById(R.id.switchAR)).setChecked(true);
        // The search checks the fields in a fixed order and toasts the first one missing:
        // departure, arrival, return time (only while the switch is on), then seats.
        tocca(r, R.id.btnCerca);
        assertToast(r, R.string.selezionare_il_luogo_di_partenza_);
        data(r, 10, 7, 2025, 6, 0);
        scegli(r, R.id.relativePartenza, AEROPORTO);
        tocca(r, R.id.btnCerca);
        assertToast(r, R.string.selezionare_il_luogo_di_arrivo_);
        scegli(r, R.id.relativeArrivo, PORTO);
        tocca(r, R.id.btnCerca);
        assertToast(r, R.string.selezionare_l_ora_di_ritorno_);
        ((Switch) r.findViewById(R.id.switchAR)).setChecked(false);
        tocca(r, R.id.btnCerca);
        assertToast(r, R.string.selezionare_il_numero_di_posti_);
        posti(r, 4);
        tocca(r, R.id.btnCerca);
        rete(r);

        CorsePartenza c = apri(r, CorsePartenza.class);
        // 10 July 2025 from 06:00 with four seats gives rides 101 to 104, followed by the empty-id
        // closing row.
        assertEquals(Arrays.asList("101", "102", "103", "104", ""), corse(c.getIntent(), "CORSA"));
        assertEquals("4 " + r.getString(R.string.persone), testo(c, R.id.textPosti));
        // A one-way search leaves the shared round-trip flag false.
        assertFalse(Common.Viaggio_AR);
    }

    @Test
    public void cercaAndataRitorno() {
        // 13 July 2025, outbound from 06:00, return from 13:00, one seat: ride 103 is not offered
        // on this date, and the return list holds only 203 and the closing row.
        RicercaViaggio r = cerca(13, 6, 13, 1);
        CorsePartenza c = apri(r, CorsePartenza.class);
        assertEquals(Arrays.asList("101", "102", "104", ""), corse(c.getIntent(), "CORSA"));
        assertEquals(Arrays.asList("203", ""), corse(c.getIntent(), "CORSA_R"));
        // The return leg is set up as the reverse of the outbound: it leaves from the port on the
        // same date, written dd/MM/yyyy.
        assertEquals(PORTO, Common.currentViaggioRitorno.getPartenza());
        assertEquals("13/07/2025", Common.currentViaggioRitorno.getData());
    }

    @Test
    public void sceltaSoloAndata() {
        // One-way search on 10 July 2025 from 06:00 for four seats; the rows follow the list
        // order, so row 0 is 101, row 1 is 102 and row 4 is the closing row.
        CorsePartenza c = apri(cerca(10, 6, -1, 4), CorsePartenza.class);
        RecyclerView rv = c.findViewById(R.id.recyclerCorse);
        View r101 = riga(rv, 0), r102 = riga(rv, 1);
        assertEquals("50.00 €", testo(r101, R.id.textPrezzo));
        assertEquals(c.getString(R.string.disponibilita_ampia), testo(r101, R.id.textPostiTitolo));
        // Ride 102 shows the not-enough-seats text for four seats, which is also why clicking it
        // below only toasts.
        assertEquals(c.getString(R.string.non_ce_disponibilita_per_il_numero_di_posti_richiesto), testo(r102, R.id.textPostiTitolo));
        assertEquals(View.VISIBLE, riga(rv, 4).findViewById(R.id.relativeTesto).getVisibility());

        r102.performClick();
        assertToast(c, R.string.la_corsa_selezionata_non_contiene_abbastanza_posti_disponibili_a_fronte_di_quelli_richiesti);
        // avviata gives null while no activity start is pending.
        assertNull(avviata(c));
        // The closing row is not selectable either.
        riga(rv, 4).performClick();
        assertNull(avviata(c));
        // A ride with room opens the purchase detail and is stored as the outbound journey in
        // Common.
        r101.performClick();
        assertEquals(Dettaglio_Acquisto.class.getName(), avviata(c).getComponent().getClassName());
        assertEquals("101", Common.currentViaggioAndata.getCorsa().getId_corsa());
    }

    @Test
    public void sceltaRitorno() {
        // Round trip on 13 July 2025 with the return from 08:00 and one seat.
        RicercaViaggio r = cerca(13, 6, 8, 1);
        // Return rides of two operators: RicercaViaggio warns before listing them.
        androidx.appcompat.app.AlertDialog info = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing starts while the warning is open; the list screen starts only after the positive
        // button, once the looper is idled.
        assertNull(avviata(r));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        CorsePartenza c = apri(r, CorsePartenza.class);
        // Because the search is a round trip, choosing the first outbound ride opens the return
        // list rather than the purchase.
        riga(c.findViewById(R.id.recyclerCorse), 0).performClick();
        CorseRitorno cr = apri(c, CorseRitorno.class);
        // The return screen repeats the return hour that was searched.
        assertEquals("08:00", testo(cr, R.id.textOra));
        RecyclerView rv = cr.findViewById(R.id.recyclerCorseRitorno);

        riga(rv, 1).performClick(); // 203, same operator
        // A return by the outbound's own operator goes straight to the purchase and sets the
        // round-trip flag.
        assertEquals(Dettaglio_Acquisto.class.getName(), avviata(cr).getComponent().getClassName());
        assertEquals("203", Common.currentViaggioRitorno.getCorsa().getId_corsa());
        assertTrue(Common.Viaggio_AR);

        riga(rv, 0).performClick(); // 202, other operator: choose again
        // A return by another operator asks again; linearRitorno closes the dialog so another
        // return can be chosen.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.linearRitorno).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        // This null holds only because avviata already took the purchase start above, so it checks
        // that the return choice started nothing new.
        assertNull(avviata(cr));
        riga(rv, 0).performClick(); // only the outbound
        // Choosing only the outbound in the same dialog opens the purchase with the round-trip
        // flag cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearSoloAndata).performClick();
        assertEquals(Dettaglio_Acquisto.class.getName(), avviata(cr).getComponent().getClassName());
        assertFalse(Common.Viaggio_AR);
    }

    @Test
    public void senzaCorse() {
        // From 20:00 on 10 July 2025 no ride qualifies, because the backend drops rides that leave
        // the chosen stop before the asked hour.
        RicercaViaggio r = cerca(10, 20, -1, 1);
        assertToast(r, R.string.non_esistono_corse_disponibili_per_l_andata);
        assertNull(avviata(r));

        // Cutting the published timetable at 30 June 2025 leaves 10 July unpublished: the stop
        // list becomes the single placeholder entry, and the arrival picker refuses to open.
        backend.dati.orariAl = LocalDate.of(2025, 6, 30);
        data(r, 10, 7, 2025, 6, 0);
        assertEquals(Arrays.asList("Orari non ancora disponibili"), scegli(r, R.id.relativePartenza, "Orari non ancora disponibili"));
        tocca(r, R.id.relativeArrivo);
        assertToast(r, R.string.non_sono_ancora_disponibili_orari_per_la_data_selezionata);
    }

    /** The slip: an OK return answer that lists no ride must be reported, not passed on as a lone closing row. */
    @Test
    public void ritornoVuoto() throws Exception {
        RicercaViaggio r = apriRicerca();
        // The screen's private OkHttpClient is replaced, through reflection, by a copy carrying an
        // interceptor, so the app's own calls pass through it.
        Field f = RicercaViaggio.class.getDeclaredField("client");
        f.setAccessible(true);
        // A one-element array gives the lambda a counter it can change.
        final int[] ricerche = {0};
        f.set(r, ((OkHttpClient) f.get(r)).newBuilder().addInterceptor(ch -> {
            Response a = ch.proceed(ch.request());
            // Only DiBeCercaCorseL calls are counted; the first one (the outbound search) passes
            // unchanged, and from the second on the ride list is emptied while the rest of the
            // answer, esito included, stays as sent.
            if (!ch.request().url().encodedPath().endsWith("DiBeCercaCorseL") || ++ricerche[0] < 2) return a;
            // A response body can be read only once, so the rewritten text goes into a new
            // ResponseBody on a rebuilt response.
            String o = a.body().string().replaceAll("\"ele_corse\":\\[[^\\]]*\\]", "\"ele_corse\":[]");
            return a.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), o)).build();
        }).build());
        // compila is called on this screen instead of cerca, because cerca would open a fresh
        // screen without the interceptor.
        compila(r, 13, 6, 13, 1);
        tocca(r, R.id.btnCerca);
        rete(r);
        // Exactly two searches happen, outbound then return; the empty return answer must end the
        // flow with its toast and open no list screen.
        assertEquals(2, ricerche[0]);
        assertToast(r, R.string.non_esistono_corse_disponibili_per_il_ritorno);
        assertNull(avviata(r));
    }

    @Test
    public void info() {
        RicercaViaggio r = apriRicerca();
        shadowOf(r).clickMenuItem(R.id.info);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The info message is the three strings separated by blank lines.
        assertEquals(r.getString(R.string.messaggio1) + "\n\n" + r.getString(R.string.messaggio2) + "\n\n"
                + r.getString(R.string.messaggio3), shadowOf(d).getMessage().toString());
    }

    // ---- helpers: the user's steps on RicercaViaggio

    /** From the home screen, as the user opens it; the notice it shows at start is closed. */
    private RicercaViaggio apriRicerca() {
        concediPermessi();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search is opened only after the home screen has loaded Common.parametri.
        aspetta(() -> Common.parametri != null);
        tocca(home, R.id.relativeCollettivo);
        RicercaViaggio r = apri(home, RicercaViaggio.class);
        // The search screen opens a notice titled attenzione; it is checked and dismissed so that
        // only the dialogs the test opens stay on screen.
        AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(r.getString(R.string.attenzione), shadowOf(avviso).getTitle().toString());
        avviso.dismiss();
        return r;
    }

    /** A search from the airport to the port on day/07/2025 from hour:00, return from ritorno:00 (-1 = one way). */
    private RicercaViaggio cerca(int giorno, int ora, int ritorno, int n) {
        RicercaViaggio r = apriRicerca();
        compila(r, giorno, ora, ritorno, n);
        tocca(r, R.id.btnCerca);
        rete(r);
        return r;
    }

    private void compila(RicercaViaggio r, int giorno, int ora, int ritorno, int n) {
        ((Switch) r.findViewById(R.id.switchAR)).setChecked(ritorno >= 0);
        data(r, giorno, 7, 2025, ora, 0);
        scegli(r, R.id.relativePartenza, AEROPORTO);
        scegli(r, R.id.relativeArrivo, PORTO);
        if (ritorno >= 0) oraRitorno(r, ritorno, 0);
        posti(r, n);
    }

    private void data(RicercaViaggio r, int g, int m, int a, int h, int min) {
        tocca(r, R.id.cardDataOraAndata);
        SwitchDateTimeDialogFragment f = (SwitchDateTimeDialogFragment) r.getSupportFragmentManager().findFragmentByTag("TAG_DATETIME_FRAGMENT");
        // GregorianCalendar counts months from 0, hence m - 1: data(r, 25, 12, 2025, 8, 0) asks
        // for month 11, which is December.
        f.setSelectedDateTime(new GregorianCalendar(a, m - 1, g, h, min).getTime());
        clic((AlertDialog) f.getDialog());
        // Choosing a date starts a network check (the holiday answer seen in luoghi), so the
        // helper waits for it to finish.
        rete(r);
    }

    private void oraRitorno(RicercaViaggio r, int h, int m) {
        tocca(r, R.id.cardDataOraRitorno);
        // The time picker is a framework fragment, so it is found through getFragmentManager, not
        // the support manager used for the date.
        TimePickerDialog t = (TimePickerDialog) r.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) t.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(h, m));
        t.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Idling runs the work the OK press posted, so the return label is updated before the
        // helper returns.
        ShadowLooper.idleMainLooper();
    }

    private void posti(RicercaViaggio r, int n) {
        tocca(r, R.id.cardNumeriPosti);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) d.findViewById(R.id.number_picker)).setValue(n);
        clic(d);
    }

    /** Taps the place, waits for the list and chooses voce in the picker; returns the list shown. */
    private List<String> scegli(RicercaViaggio r, int id, String voce) {
        tocca(r, id);
        // The place list comes from the backend, so the call must end before the picker is read.
        rete(r);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker p = d.findViewById(R.id.string_picker);
        List<String> voci = Arrays.asList(p.getDisplayedValues());
        // The position in the displayed values is used as the picker value, which takes the values
        // to start at 0; voce must be in the list, since indexOf gives -1 otherwise.
        p.setValue(voci.indexOf(voce));
        clic(d);
        return voci;
    }

    // ---- helpers: waiting and reading

    /** Waits until the screen's OkHttp calls have ended (their answers are posted to the UI), then runs them. */
    private static void rete(Activity a) {
        try {
            // Only the concrete class's own declared field client is looked up; a screen without
            // it fails the test with an AssertionError.
            Field f = a.getClass().getDeclaredField("client");
            f.setAccessible(true);
            OkHttpClient c = (OkHttpClient) f.get(a);
            // Zero running plus queued calls means every enqueued call has ended; their answers
            // were posted to the main looper, which is idled next so they run before the helper
            // returns.
            aspetta(() -> c.dispatcher().runningCallsCount() + c.dispatcher().queuedCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void clic(AlertDialog d) {
        // The click is followed by idling, so whatever the dialog's handler posts has run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertToast(Activity a, int id) {
        // Only the latest toast is compared, so a step that shows no toast leaves the previous
        // text to be matched.
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The ride ids of the list extra ("" = the closing row). */
    @SuppressWarnings("unchecked")
    private static List<String> corse(Intent i, String extra) {
        List<String> l = new ArrayList<>();
        // The extra must be an ArrayList of O_corsa; a missing extra makes the loop throw.
        for (O_corsa c : (ArrayList<O_corsa>) i.getSerializableExtra(extra)) l.add(c.getId_corsa());
        return l;
    }

    /** The row at pos, laid out. */
    private static View riga(RecyclerView rv, int pos) {
        // Measuring and laying out at 1080 by 20000 pixels makes the RecyclerView bind its rows
        // under Robolectric; with no layout there are no view holders to find, and the tall height
        // keeps every row of these short lists bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
