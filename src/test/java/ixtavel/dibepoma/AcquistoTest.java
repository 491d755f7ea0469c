/*
 * Drives the purchase screens Dettaglio_Acquisto and RiscattaBiglietto under Robolectric, against
 * the backend replacement that AppHarness starts for each test, using helpers inherited through
 * AcquistoHarness. Each test sets a trip or a stored user, builds the screen and taps its buttons.
 * It then runs the main looper until a dialog, a toast or a started intent appears. It also checks
 * the backend's side: booking ids are read back with ultima() and their state is compared with
 * Dati constants such as ANNULLATA and RISERVATA, so a screen result is always matched against
 * what the server recorded.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Dati;
import io.paperdb.Paper;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_Passeggero;
import ixtavel.dibepoma.oggetti.O_Viaggio_Andata;
import ixtavel.dibepoma.utilita.PutSetClienteStorage;

/** Issue 5 without the ticket store: details, unpaid card, web page answers, codes, the two slips. */
@RunWith(RobolectricTestRunner.class)
public class AcquistoTest extends AcquistoHarness {

    /**
     * Message of the most recent AlertDialog. If no alert has been shown since the last
     * ShadowAlertDialog.reset, getLatestAlertDialog is null and this throws, so it is called only
     * where an alert is expected.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void dettagli() throws Exception {
        // The trip goes into Common before the activity is built, because the screen reads
        // Common.currentViaggioAndata during setup.
        Common.currentViaggioAndata = new O_Viaggio_Andata(corsa("101"), null, "", "", "", "1", "", "", "", "", "", "");
        Dettaglio_Acquisto a = Robolectric.buildActivity(Dettaglio_Acquisto.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", PutSetClienteStorage.leggiCliente(a));

        // The conditions text is a link: the intent it starts must target CondizioniUtilizzo.
        tocca(a, R.id.textCondizioni);
        assertEquals(CondizioniUtilizzo.class.getName(), avviata(a).getComponent().getClassName());

        tocca(a, R.id.btnPrefisso);
        BottomSheetDialog foglio = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) foglio.findViewById(R.id.prefisso_picker)).setValue(1);
        foglio.findViewById(R.id.btnOk).performClick();
        assertEquals("+49", ((TextView) a.findViewById(R.id.btnPrefisso)).getText().toString());

        // The three arrays are walked in step: each tap on Acquista must warn about the first
        // field still empty or invalid, and then that field is filled. edtMail appears twice:
        // "anna.neri" clears the empty-mail warning but triggers the invalid-mail one, and the
        // full address then clears that.
        int[] campi = {R.id.edtNome, R.id.edtCognome, R.id.edtMail, R.id.edtMail, R.id.edtTelefono};
        int[] avvisi = {R.string.inserire_il_nome_, R.string.inserire_il_cognome_, R.string.inserire_la_e_mail_,
                R.string.inserire_una_e_mail_valida_, R.string.inserire_il_telefono_};
        String[] valori = {"Anna", "Neri", "anna.neri", "anna.neri@example.com", "12345"};
        for (int i = 0; i < campi.length; i++) {
            tocca(a, R.id.btnAcquista);
            assertEquals(a.getString(avvisi[i]), ShadowToast.getTextOfLatestToast());
            scrivi(a, campi[i], valori[i]);
        }
        // "12345" passes the empty-phone check but fails the format check, which comes as an alert
        // rather than a toast.
        tocca(a, R.id.btnAcquista);
        assertEquals(a.getString(R.string.il_numero_di_telefono_non_e_formalmente_corretto), alert());
        scrivi(a, R.id.edtTelefono, "3331112222");
        tocca(a, R.id.btnAcquista);
        // With all fields valid, the last gate is the unaccepted purchase conditions, so these
        // taps must leave the backend's booking list at 3 entries.
        assertEquals(a.getString(R.string.accettare_le_condizioni_d_acquisto), ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend.dati.prenotazioni.size());
    }

    @Test
    public void utenteNonPiuValido() throws Exception {
        // The stored user's password is changed on the backend, so the check the screen makes at
        // start fails.
        utente("agenzia");
        O_Passeggero p = new O_Passeggero();
        p.setNome("Anna"); p.setCognome("Neri"); p.setEmail("anna.neri@example.com"); p.setCellulare("3331112222"); p.setPrefisso("+39");
        Paper.book().write("passeggero", p);
        backend.dati.utenti.get("agenzia").pwd = "cambiata";

        Dettaglio_Acquisto a = dettaglio("101", null, "1");
        // The failed check removes the stored "user" from Paper and shows an alert, while the
        // passenger saved under "passeggero" still fills the form.
        assertNull(Paper.book().read("user"));
        assertEquals(a.getString(R.string.le_tue_credenziali_non_sono_piu_valide_vai_nelle_info_e_inseriscile_di_nuovo_prima_di_proseguire), alert());
        assertEquals("anna.neri@example.com", ((TextView) a.findViewById(R.id.edtMail)).getText().toString());
    }

    @Test
    public void postiEsauriti() throws Exception {
        // Trip 102 asked for 4 places; the backend's refusal text is shown as it arrives, and no
        // payment screen is started.
        Dettaglio_Acquisto a = dettaglio("102", null, "4");
        compila(a);
        tocca(a, R.id.btnAcquista);
        aspettaRisposta();
        assertEquals("Posti non disponibili: ne restano 3", alert());
        assertNull(avviata(a));
    }

    @Test
    public void cartaNonPagata() throws Exception {
        Dettaglio_Acquisto a = dettaglio("101", null, "2");
        compila(a);
        tocca(a, R.id.btnAcquista);
        aspettaAvvio(a);
        String id = ultima();
        // peekNextStartedActivity leaves the intent queued, unlike avviata, so dropIn can still
        // use it. The client token must carry the booking id after "ct_1_".
        assertTrue(shadowOf(a).peekNextStartedActivity().getStringExtra(DropInRequest.EXTRA_CLIENT_TOKEN).startsWith("ct_1_" + id));
        dropIn(a);
        // The drop-in returns without a payment, so the booking just made is cancelled on the
        // backend.
        aspetta(() -> stato(id).equals(Dati.ANNULLATA));
        // Waiting for the answer before tapping again keeps the second attempt from overlapping
        // the first one's request.
        aspettaRisposta();

        tocca(a, R.id.btnAcquista);
        aspettaAvvio(a);
        String id2 = ultima();
        // The next drop-in result carries this error: the booking is cancelled, and the error text
        // reaches the user in a toast.
        DropInActivity.setErrorForTest(new Exception("carta scaduta"));
        dropIn(a);
        aspetta(() -> stato(id2).equals(Dati.ANNULLATA));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("carta scaduta"));
    }

    @Test
    public void paginaWebRifiutoERinuncia() throws Exception {
        // Trip 103 is paid through a web page in a WebView instead of the drop-in.
        Dettaglio_Acquisto a = dettaglio("103", null, "1");
        WebView web = paginaWeb(a);
        String id = ultima();
        Dettaglio_Acquisto.WebViewJsInterface handler = (Dettaglio_Acquisto.WebViewJsInterface) shadowOf(web).getJavascriptInterface("handler");
        // A "KO=" message hides the page and shows the text after "KO=" in a dialog.
        handler.handleMessage("KO=Carta rifiutata");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("Carta rifiutata", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Tapping again shows the page again for the same booking: ultima() is unchanged, so no
        // new booking was made.
        tocca(a, R.id.btnAcquista);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(id, ultima());
        handler.handleMessage("RINUNCIA");
        shadowOf(Looper.getMainLooper()).idle();

        // After "RINUNCIA", the back key finishes the screen, and the pending booking must end up
        // cancelled.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        aspetta(a::isFinishing);
        assertEquals(Dati.ANNULLATA, stato(id));
    }

    @Test
    public void indietroDaiCodiciAndataRitorno() throws Exception {
        utente("agenzia");
        RiscattaBiglietto r = codici("101", "201", "1");
        // Outbound and return are booked one after the other, so the outbound id is the last id
        // minus 1, for example "57" and "58".
        String and = String.valueOf(Integer.parseInt(ultima()) - 1), rit = ultima();
        assertEquals(Dati.RISERVATA, stato(and));
        // There is one code row per ticket: one passenger on two legs gives rows 0 and 1, and no
        // row 2.
        assertNotNull(r.findViewById(1));
        assertNull(r.findViewById(2));
        // Leaving the code screen cancels both reserved bookings, not just the last one.
        r.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        aspetta(r::isFinishing);
        assertEquals(Dati.ANNULLATA, stato(and));
        assertEquals(Dati.ANNULLATA, stato(rit));
    }

    /** Slip: a rejected second code was looked up as the first error entry's row. */
    @Test
    public void codiceRifiutatoNellaSuaRiga() throws Exception {
        utente("agenzia");
        RiscattaBiglietto r = codici("301", null, "2");
        // View ids follow the row: code fields at 0 and up, PNR fields at 50 and up, status icons
        // at 100 and up.
        scrivi(r, 0, "NV101003"); scrivi(r, 50, "Z9WQ4D");
        scrivi(r, 1, "NV101004"); scrivi(r, 51, "H2LC6J");
        prosegui(r);
        // Only row 1's code is rejected, so only its icon (101) shows; row 0's icon stays
        // INVISIBLE.
        aspetta(() -> r.findViewById(101).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, r.findViewById(100).getVisibility());
        r.findViewById(101).performClick();
        // The icon's alert must give the reason for its own row's code. A rejected code also stops
        // the flow: no screen is started.
        assertEquals("Biglietto valido solo per le corse dell'aeroporto", alert());
        assertNull(avviata(r));
    }

    /** An icon left from an earlier check shows nothing once its row's code was accepted. */
    @Test
    public void iconaDiUnaVerificaPrecedente() throws Exception {
        utente("agenzia");
        RiscattaBiglietto r = codici("301", null, "1");
        // This first check rejects row 0 and makes its icon 100 visible.
        scrivi(r, 0, "NV101004"); scrivi(r, 50, "H2LC6J");
        prosegui(r);
        aspetta(() -> r.findViewById(100).getVisibility() == View.VISIBLE);
        scrivi(r, 0, "NV101003"); scrivi(r, 50, "Z9WQ4D");
        prosegui(r);
        aspettaAvvio(r);
        // Resetting makes the assertion below see only an alert raised by this tap.
        ShadowAlertDialog.reset();
        // Row 0 is accepted now, so its leftover icon raises no alert.
        r.findViewById(100).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Slip: colour resource ids were passed where colours are expected. */
    @Test
    public void coloriDeiCampi() throws Exception {
        utente("agenzia");
        RiscattaBiglietto r = codici("101", null, "1");
        // The fields are reached by their row ids: 0 is the first code field and 50 its PNR field.
        MaterialEditText codice = r.findViewById(0), pnr = r.findViewById(50);
        // baseColor and primaryColor are read by reflection and compared with the resolved ARGB
        // values from getColor, not with the R.color ids.
        assertEquals(r.getColor(R.color.grigio_scuro), (int) ReflectionHelpers.getField(codice, "baseColor"));
        assertEquals(r.getColor(R.color.grigio), (int) ReflectionHelpers.getField(pnr, "baseColor"));
        assertEquals(r.getColor(R.color.colorPrimary), (int) ReflectionHelpers.getField(codice, "primaryColor"));
        assertEquals(r.getColor(R.color.colorPrimary), (int) ReflectionHelpers.getField(pnr, "primaryColor"));
    }
}
