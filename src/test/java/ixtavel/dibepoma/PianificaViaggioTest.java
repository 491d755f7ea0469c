/*
 * Walks the trip planner from the home screen: the intro offers the PDF timetables or the route
 * list, then a route is picked, a date and time are set through the material date-time picker
 * dialogs, and the search opens the results screen. That screen pages through the rides found and
 * leads to the purchase. The helpers chain in that order, and each one waits for the asynchronous
 * loads before handing the next screen on. Common.currentTratta and Common.currentViaggioAndata
 * carry the choices between screens and are checked directly. Error cases stop the backend or
 * change its data, and check the toast shown and that no screen is started.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import ixtavel.dibepoma.common.Common;

/** Trip planning: timetables, routes, date and time, solutions, on to the purchase. */
@RunWith(RobolectricTestRunner.class)
public class PianificaViaggioTest extends AppHarness {

    /** Home, "Pianifica": the intro screen. */
    private PianificaViaggioIntro intro() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> Common.parametri != null);
        tocca(home, R.id.relativePianifica);
        return apri(home, PianificaViaggioIntro.class);
    }

    /** The route list, once loaded. */
    private PianificaViaggio lista() {
        PianificaViaggioIntro intro = intro();
        tocca(intro, R.id.btnProcedi);
        PianificaViaggio pv = apri(intro, PianificaViaggio.class);
        RecyclerView rv = pv.findViewById(R.id.recyclerTratte);
        // The routes load asynchronously, so the test waits until the adapter is set and at least
        // one row is laid out.
        aspetta(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return pv;
    }

    /** Taps row i of the list and goes on to the details. */
    private static PianificaViaggioDettagli scegliTratta(PianificaViaggio pv, int i) {
        RecyclerView rv = pv.findViewById(R.id.recyclerTratte);
        // RecyclerView only binds rows near the visible area, so row i is scrolled into place and
        // the test waits for its view holder before clicking it.
        rv.scrollToPosition(i);
        aspetta(() -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // "Procedi" is only pressed after a row is selected; without one the screen refuses it, as
        // tratte checks.
        tocca(pv, R.id.btnProcedi);
        return apri(pv, PianificaViaggioDettagli.class);
    }

    /** Next Monday (after today) that is no holiday: every ride runs. */
    private LocalDate lunedi() {
        // Starts from tomorrow, never today: if today is a Monday, the result is the following
        // Monday, or a week later again if that one is a holiday.
        LocalDate d = LocalDate.now().plusDays(1);
        while (d.getDayOfWeek() != DayOfWeek.MONDAY || backend.dati.festivo(d) != null) d = d.plusDays(1);
        return d;
    }

    private static void scegliData(PianificaViaggioDettagli d, LocalDate g) {
        tocca(d, R.id.cardData);
        DatePickerDialog dp = (DatePickerDialog) d.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker takes months counted from zero, as Calendar does, so July's monthValue 7 is
        // passed as 6.
        dp.onDayOfMonthSelected(g.getYear(), g.getMonthValue() - 1, g.getDayOfMonth());
        ok(dp);
    }

    private static void scegliOra(PianificaViaggioDettagli d, int ora, int min) {
        tocca(d, R.id.cardOra);
        DialogFragment tp = (DialogFragment) d.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) tp.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(ora, min));
        ok(tp);
    }

    private static void ok(DialogFragment f) {
        f.getDialog().findViewById(R.id.mdtp_ok).performClick();
        // Waits until the dialog fragment is removed, so the chosen value has been applied before
        // the next step.
        aspetta(() -> !f.isAdded());
    }

    /** Date, time, "Procedi": the results screen once the search answered. */
    private PianificaViaggioRisultati cerca(PianificaViaggioDettagli d, LocalDate g, int ora, int min) {
        scegliData(d, g);
        scegliOra(d, ora, min);
        tocca(d, R.id.btnProcedi);
        // The search answers asynchronously; the results screen is only opened once a started
        // activity is queued.
        aspetta(() -> shadowOf(d).peekNextStartedActivity() != null);
        return apri(d, PianificaViaggioRisultati.class);
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void orari() {
        PianificaViaggioIntro intro = intro();
        tocca(intro, R.id.btnOrari);
        OrariPdf orari = apri(intro, OrariPdf.class);
        tocca(orari, R.id.btnNavette);
        // peekNextStartedActivity leaves the intent queued, so apri can still take it next to open
        // the viewer.
        assertEquals(backend.base + "pdf/orari_navette.pdf", shadowOf(orari).peekNextStartedActivity().getStringExtra("URLPDF"));
        PDFView navette = apri(orari, ViewPdf.class).findViewById(R.id.pdfView);
        tocca(orari, R.id.btnTraghetti);
        assertEquals(backend.base + "pdf/orari_traghetti.pdf", shadowOf(orari).peekNextStartedActivity().getStringExtra("URLPDF"));
        PDFView traghetti = apri(orari, ViewPdf.class).findViewById(R.id.pdfView);
        // Both viewers load their PDFs in the background; the test passes once each reports at
        // least one page.
        aspetta(() -> navette.getPageCount() > 0 && traghetti.getPageCount() > 0);
    }

    /** A timetable the parameters do not give is refused with a message. */
    @Test
    public void orarioMancante() {
        // An empty timetable address in the parameters makes the ferries button show a toast
        // instead of opening the viewer.
        backend.dati.parametri.get("0").put("url_pdf_orari_traghetti", "");
        PianificaViaggioIntro intro = intro();
        tocca(intro, R.id.btnOrari);
        OrariPdf orari = apri(intro, OrariPdf.class);
        tocca(orari, R.id.btnTraghetti);
        assertEquals(orari.getString(R.string.al_momento_il_documento_pdf_non_e_disponibile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(orari).getNextStartedActivity());
    }

    @Test
    public void tratte() {
        PianificaViaggio pv = lista();
        // The backend serves four routes.
        assertEquals(4, ((RecyclerView) pv.findViewById(R.id.recyclerTratte)).getAdapter().getItemCount());

        tocca(pv, R.id.btnProcedi);
        assertEquals(pv.getString(R.string.selezionare_una_tratta_per_continuare), ShadowToast.getTextOfLatestToast());
        // Without a selected route, "Procedi" only shows a toast and starts nothing.
        assertNull(shadowOf(pv).getNextStartedActivity());

        scegliTratta(pv, 1);
        // Row 1 is the route with code "PA", stored in Common.currentTratta on selection.
        assertEquals("PA", Common.currentTratta.getCod_tratta());
    }

    @Test
    public void dettagli() {
        PianificaViaggioDettagli d = scegliTratta(lista(), 0);
        String avviso = d.getString(R.string.selezionare_la_data_e_l_ora_per_continuare);
        tocca(d, R.id.btnProcedi);
        assertEquals(avviso, ShadowToast.getTextOfLatestToast());
        LocalDate g = lunedi();
        scegliData(d, g);
        tocca(d, R.id.btnProcedi);
        // The second press, with a date but no time, must also be refused: the count of 2 shows
        // that each press gave a toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(d).getNextStartedActivity());

        // AP from 09:00: the rides leaving at 09:30, 14:00 and 18:00.
        PianificaViaggioRisultati r = cerca(d, g, 9, 0);
        // The chosen time is shown as hh:mm on the details screen, and the date goes into
        // Common.currentTratta as dd/MM/yyyy.
        assertEquals("09:00", testo(d, R.id.textOra));
        assertEquals(g.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), Common.currentTratta.getData());
        // Results open on the first of three rides.
        assertTrue(testo(r, R.id.textCorse).endsWith(": 1 di 3"));
        assertEquals("09:30", testo(r, R.id.textOrario1));
        assertEquals("10:10", testo(r, R.id.textOrario2));
        // The first ferry at least 15 minutes after 10:10 leaves at 10:30 and lands at 10:55.
        assertEquals("10:55", testo(r, R.id.textOrario3));
    }

    /** Arrival routes search by arrival time, departure routes by leaving time; none found is told. */
    @Test
    public void arrivoPartenza() {
        PianificaViaggio pv = lista();
        LocalDate g = lunedi();

        // PC arriving by 12:00: only the 09:00 ride; the ferry leaves 08:00 to reach it in time.
        PianificaViaggioRisultati r = cerca(scegliTratta(pv, 3), g, 12, 0);
        assertTrue(testo(r, R.id.textCorse).endsWith(": 1 di 1"));
        assertEquals("08:00", testo(r, R.id.textOrario1));
        assertEquals("09:00", testo(r, R.id.textOrario2));
        assertEquals("09:40", testo(r, R.id.textOrario3));

        // PA arriving by 07:30 (rides leave 07:00, 12:00, 19:00) and CP leaving from 16:30
        // (rides leave 08:00, 16:00): nothing.
        for (int[] v : new int[][]{{1, 7, 30}, {2, 16, 30}}) {
            // Each entry holds row index, hour and minute.
            PianificaViaggioDettagli d = scegliTratta(pv, v[0]);
            scegliData(d, g);
            scegliOra(d, v[1], v[2]);
            // The toast count is taken before the tap, so the wait knows when the asynchronous
            // answer has added its toast.
            int prima = ShadowToast.shownToastCount();
            tocca(d, R.id.btnProcedi);
            aspetta(() -> ShadowToast.shownToastCount() > prima);
            assertEquals(d.getString(R.string.non_esistono_corse_disponibili), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(d).getNextStartedActivity());
        }

        // no server at all: told too
        PianificaViaggioDettagli d = scegliTratta(pv, 0);
        scegliData(d, g);
        scegliOra(d, 9, 0);
        // The server is stopped after date and time are set, so only the search call itself fails.
        backend.stop();
        tocca(d, R.id.btnProcedi);
        aspetta(() -> d.getString(R.string.errore_nel_servizio_pianifica_viaggio_riprova_piu_tardi).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void risultati() {
        PianificaViaggioRisultati r = cerca(scegliTratta(lista(), 0), lunedi(), 9, 0);
        // Left on the first ride keeps it at 1 of 3.
        tocca(r, R.id.imageBtnLeft);
        assertTrue(testo(r, R.id.textCorse).endsWith(": 1 di 3"));
        // Three presses from the first ride stop at the third, so extra presses do not go past the
        // end.
        for (int i = 0; i < 3; i++) tocca(r, R.id.imageBtnRight);
        assertTrue(testo(r, R.id.textCorse).endsWith(": 3 di 3"));
        assertEquals("18:00", testo(r, R.id.textOrario1));
        tocca(r, R.id.imageBtnLeft);
        assertEquals("14:00", testo(r, R.id.textOrario1));

        tocca(r, R.id.btnAcquista);
        Dettaglio_Acquisto acq = apri(r, Dettaglio_Acquisto.class);
        // Buying from the second ride, which leaves at 14:00, makes it the outbound ride with id
        // "103", and its times reach the purchase screen.
        assertEquals("103", Common.currentViaggioAndata.getCorsa().getId_corsa());
        assertEquals("14:00", testo(acq, R.id.textOra));
        assertEquals("14:45", testo(acq, R.id.textOraArrivo));
    }

    /** Slip: S_Tratte answered from OkHttp's thread on a failure, and twice on a non-2xx answer. */
    @Test
    public void tratteErrore() {
        PianificaViaggioIntro intro = intro();
        // A route the server cannot sort: it answers 500.
        Map<String, String> rotta = new HashMap<>(backend.dati.tratte.get(0));
        rotta.put("ord_vis", "x");
        backend.dati.tratte.add(rotta);
        tocca(intro, R.id.btnProcedi);
        apri(intro, PianificaViaggio.class);
        aspetta(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(intro.getString(R.string.impossibile_effettuare_la_ricerca_delle_tratte), ShadowToast.getTextOfLatestToast());
        // After the first toast, the test sleeps and runs the looper again, so any later toast
        // would be counted.
        try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
        aspetta(() -> true);
        // Exactly one toast must have appeared for the failed search.
        assertEquals(1, ShadowToast.shownToastCount());
        // Clears the toast count so the next part counts from zero.
        ShadowToast.reset();

        // No server at all: the call fails.
        backend.stop();
        tocca(intro, R.id.btnProcedi);
        apri(intro, PianificaViaggio.class);
        aspetta(() -> ShadowToast.shownToastCount() > 0);
        // A stopped server gives a different message from the server's error answer above.
        assertEquals(intro.getString(R.string.errore_nel_servizio_ricerca_tratte_riprova_piu_tardi), ShadowToast.getTextOfLatestToast());
    }
}
