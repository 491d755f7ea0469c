/*
 * Cancels a purchased ticket that the user identifies by typing its code and PNR. After both
 * fields are validated, a lookup request builds currentBiglietto from the reply and, if it is
 * good, a dialog asks for confirmation. Confirming posts the cancellation with the same field
 * values. Both requests run on OkHttp's background thread and share errore, tipoToasty and
 * msgToasty: these are reset before each request, set by its callback, and read in a runOnUiThread
 * block that shows the message and picks the next step. The local ObjectBox copy is updated only
 * when no saved "user" entry exists, and the screen then closes with RESULT_OK.
 */
package ixtavel.dibepoma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.hoang8f.widget.FButton;

import io.objectbox.Box;
import io.paperdb.Paper;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato_;
import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.ObjectBox;
import ixtavel.dibepoma.utilita.isOnline;

/**
 * Ticket cancellation in two steps. runDatiBiglietto fetches the ticket by code and PNR and shows
 * a confirmation dialog. runDisdiciBiglietto then posts the cancellation, and AggiornaBiglietto
 * updates the local store and closes with RESULT_OK.
 */
public class BigliettoDisdire extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Holds one progress dialog at a time. It is created before each request and set back to null
     * by the callback after it is dismissed.
     */
    private ProgressDialog progress = null;

    /**
     * A tipoToasty of "I" shows msgToasty as an info toast, "S" as a success toast, and an empty
     * value shows nothing. The callbacks here only ever set "I".
     */
    private String tipoToasty = "";
    private String msgToasty  = "";

    /**
     * A single client serves both the lookup and the cancellation request.
     */
    private final OkHttpClient client = new OkHttpClient();

    private EditText edtBiglietto;
    private EditText edtPnr;

    /**
     * The box is opened in avvioBoxStore and written only by AggiornaBiglietto.
     */
    private Box<O_Biglietto_Acquistato> bigliettoBox;

    /**
     * Set to true by a callback when the current request failed in any way. The UI-thread block
     * checks it before moving on to the dialog or to the local update.
     */
    private Boolean errore = false;
    private AlertDialog dialogDisdetta;

    /**
     * Built from the lookup reply and cleared at the start of each lookup. Both showDisdettaDialog
     * and AggiornaBiglietto read it.
     */
    private O_Biglietto_Acquistato currentBiglietto = null;
    private FButton btnDisdici;
    private Button btnAnnullaDisdetta;
    private FButton btnConfermaDisdetta;
    private TextView textCodiceDisdetta;
    private TextView textViaggioDisdetta;
    private TextView textDataPrenotazioneDisdetta;

    private O_User user = null;
    /**
     * True when a "user" entry exists in Paper storage. In that case AggiornaBiglietto skips the
     * local store.
     */
    private Boolean UtenteServizio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biglietto_disdire);

        // Assigns the toolbar field and installs it as the action bar in one expression. The
        // action bar calls that follow depend on this having run first.
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.disdici_biglietto);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Toasty is configured here, before any message can be shown.
        Messaggio.configToasty(this);

        // Paper must be initialized before leggiUser reads from it.
        Paper.init(this);

        edtBiglietto  = findViewById(R.id.edtBiglietto);
        edtPnr        = findViewById(R.id.edtPnr);

        btnDisdici = findViewById(R.id.btnDisdici);
        btnDisdici.setCornerRadius(30);

        btnDisdici.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be filled before the lookup. runDisdiciBiglietto later posts the
                // same field values again, so editing them between steps changes what gets cancelled.
                if (verificaDatiCorretti()) {
                    datiBiglietto();
                }
            }
        });

        // Both the store and the user are loaded at creation. They are used only after a network
        // reply arrives.
        avvioBoxStore();
        leggiUser();

    }

    // *********************************************************************************************
    // Sopraffazione Toolbar
    // *********************************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // *********************************************************************************************
    // Sopraffazione back button
    // *********************************************************************************************

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }

        return false;
    }

    // *********************************************************************************************
    // tornaIndietro()
    // *********************************************************************************************

    private void tornaIndietro() {
        // No result is set, so the calling screen receives RESULT_CANCELED. AggiornaBiglietto is
        // the only path here that reports RESULT_OK.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    /**
     * Builds the confirmation dialog from a custom layout and fills its three text views from
     * currentBiglietto. It must run only after a lookup that succeeded and left currentBiglietto
     * set.
     */
    private void showDisdettaDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(R.string.conferma_disdetta_m);
        dialogBuilder.setMessage(null);
        dialogBuilder.setCancelable(true);

        android.view.LayoutInflater inflater = this.getLayoutInflater();
        final View pView = inflater.inflate(R.layout.layout_disdetta_biglietto, null);
        textCodiceDisdetta        = pView.findViewById(R.id.textCodiceDisdetta);
        textViaggioDisdetta       = pView.findViewById(R.id.textViaggioDisdetta);
        textDataPrenotazioneDisdetta = pView.findViewById(R.id.textDataPrenotazioneDisdetta);

        // For example, code "A12" with PNR "X9" is shown as "A12 / X9".
        textCodiceDisdetta.setText(currentBiglietto.getCod_biglietto() + " / " + currentBiglietto.getPnr_biglietto());
        textViaggioDisdetta.setText(currentBiglietto.getDescr_fermata_part() + " - " + currentBiglietto.getDescr_fermata_arr());
        // Every occurrence of the text "null" is removed from the date and the time. A date of
        // "null" with a time of "10:30" therefore shows as " - 10:30".
        textDataPrenotazioneDisdetta.setText(currentBiglietto.getData_part_str().replace("null","")+" - "+currentBiglietto.getOra_part_str().replace("null", ""));

        btnConfermaDisdetta = pView.findViewById(R.id.btnConfermaDisdetta);
        btnAnnullaDisdetta  = pView.findViewById(R.id.btnAnnullaDisdetta);

        btnConfermaDisdetta.setCornerRadius(30);

        btnConfermaDisdetta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open during the request. AggiornaBiglietto dismisses it only on
                // success, so after an error the user can try again or cancel.
                disdiciBiglietto();
            }
        });

        btnAnnullaDisdetta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialogDisdetta is the dialog returned by the latest show call, so this closes
                // the one currently on screen.
                dialogDisdetta.dismiss();
            }
        });

        dialogBuilder.setView(pView);
        // show() creates and displays the dialog, and the returned instance is kept for later
        // dismissal.
        dialogDisdetta = dialogBuilder.show();

        // The platform title view is found by its resource name after show(), once the dialog's
        // views exist, and is then restyled: dark primary color, centered, 20sp, bold.
        int titleId = dialogDisdetta.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView title = dialogDisdetta.findViewById(titleId);
        title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);

    }

    // *********************************************************************************************
    // verificaDatiCorretti
    // *********************************************************************************************
    private Boolean verificaDatiCorretti() {

        // The checks stop at the first empty field, so only one toast appears. Text made only of
        // spaces is not treated as empty.
        if (edtBiglietto.getText().toString().equals("")) {
            Messaggio.toastyMessage(BigliettoDisdire.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_il_codice_del_biglietto_));
            return false;
        }

        if (edtPnr.getText().toString().equals("")) {
            Messaggio.toastyMessage(BigliettoDisdire.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_il_codice_pnr_));
            return false;
        }

        return true;
    }

    // *********************************************************************************************
    // disdiciBiglietto
    // *********************************************************************************************
    private void disdiciBiglietto() {

        // Offline shows the platform alert and sends nothing. Exceptions from runDisdiciBiglietto
        // are only printed.
        if (isOnline.isOnline(BigliettoDisdire.this)) {
            try {
                runDisdiciBiglietto();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            isOnline.alertNotOnline(BigliettoDisdire.this);
        }

    }

    // *********************************************************************************************
    // runDisdiciBiglietto
    // *********************************************************************************************
    private void runDisdiciBiglietto() throws Exception {

        // Shared state is reset here so that leftovers from the lookup do not leak into this
        // request's outcome.
        errore      = false;
        tipoToasty  = "";
        msgToasty   = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.disdetta_biglietto_));
        // The dialog cannot be cancelled, which blocks input while the request is in flight. The
        // callback dismisses it.
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // Sends the same four fields as the lookup. id_biglietto is fixed at "0", and the ticket
        // is given by the code and PNR taken from the fields at the moment of confirming.
        FormBody formBody = new FormBody.Builder()
                .add("id_biglietto", "0")
                .add("cod_biglietto", edtBiglietto.getText().toString())
                .add("pnr_biglietto", edtPnr.getText().toString())
                .add("lingua",        Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_disdici_biglietto)
                .post(formBody)
                .build();

        // enqueue returns at once and the callbacks run on a background thread. That is why
        // messages go through runOnUiThread or toastyMessageUi.
        client.newCall(request).enqueue(new Callback() {

            // A transport failure with no response. The toast is shown from here, and the
            // runOnUiThread block below is never reached, so nothing further happens.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty  = getResources().getString(R.string.errore_nella_disdetta_del_biglietto);
                Messaggio.toastyMessageUi(BigliettoDisdire.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response body on every path through this block.
                try (ResponseBody responseBody = response.body()) {

                    // For a non-2xx status, the user sees the generic "cannot cancel" text rather
                    // than anything the server sent.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty  = getResources().getString(R.string.impossibile_effettuare_la_disdetta_del_biglietto);
                    }
                    else {
                        // Only exactly 200 is parsed. Any other 2xx code, such as 204, falls to
                        // the generic error below.
                        if (response.code() == 200) {

                            String myResponse = response.body().string();

                            try {
                                JSONObject objRisposta  = new JSONObject(myResponse);
                                String esito = objRisposta.getString("esito");
                                // The reply must contain "esito". Any value other than "OK" is an
                                // error, and the server's "motivo_errore" text is what gets shown.
                                // A missing key throws and lands in the catch.
                                if (!esito.equals("OK")) {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty  = objRisposta.getString("motivo_errore");
                                }
                            }
                            catch (Exception e) {
                                // The message is shown, and errore keeps AggiornaBiglietto from
                                // running.
                                errore = true;
                                tipoToasty = "I";
                                msgToasty  = e.getMessage();
                                e.printStackTrace();
                            }
                        }
                        else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty  = getResources().getString(R.string.impossibile_effettuare_la_disdetta_del_biglietto);
                        }
                        // In the 2xx branch the dialog is dismissed only after parsing, whatever
                        // the outcome.
                        progress.dismiss();
                        progress = null;

                    }

                    // Back on the UI thread, any message is shown first. Then, only if errore is
                    // still false, the local update runs and the screen closes.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // On success tipoToasty stays empty, so no toast is shown before the
                            // screen closes.
                            if (tipoToasty.equals("I"))
                                Messaggio.toastyMessage(BigliettoDisdire.this, Messaggio.ToastyTipo.info, msgToasty);
                            else if (tipoToasty.equals("S"))
                                Messaggio.toastyMessage(BigliettoDisdire.this, Messaggio.ToastyTipo.success, msgToasty);

                            if (errore.equals(false)) {
                                AggiornaBiglietto();
                            }
                        }
                    });

                }

            }

        });

    }

    // *********************************************************************************************
    // datiBiglietto
    // *********************************************************************************************
    private void datiBiglietto() {

        // Offline, this shows the platform alert and sends nothing. Exceptions thrown while
        // starting the request are only printed.
        if (isOnline.isOnline(BigliettoDisdire.this)) {
            try {
                runDatiBiglietto();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            isOnline.alertNotOnline(BigliettoDisdire.this);
        }

    }

    // *********************************************************************************************
    // runDatiBiglietto
    // *********************************************************************************************
    private void runDatiBiglietto() throws Exception {

        // Clearing currentBiglietto ensures that a ticket from an earlier lookup can never reach
        // the dialog or the store.
        currentBiglietto = null;
        errore      = false;
        tipoToasty  = "";
        msgToasty   = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.recupero_dati_biglietto_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        FormBody formBody = new FormBody.Builder()
                .add("id_biglietto", "0")
                .add("cod_biglietto", edtBiglietto.getText().toString())
                .add("pnr_biglietto", edtPnr.getText().toString())
                .add("lingua",        Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_dati_biglietto)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty  = getResources().getString(R.string.errore_nel_recupero_dati_biglietto);
                Messaggio.toastyMessageUi(BigliettoDisdire.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {

                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty  = getResources().getString(R.string.impossibile_effettuare_il_recupero_dati_biglietto);
                    }
                    else {
                        if (response.code() == 200) {

                            String myResponse = response.body().string();

                            try {

                                // Every key is read with getString, which throws when the key is
                                // missing. One absent field therefore fails the whole lookup, and
                                // the exception text is shown.
                                JSONObject objDati  = new JSONObject(myResponse);
                                currentBiglietto = new O_Biglietto_Acquistato();
                                currentBiglietto.setId_biglietto(objDati.getString("id_biglietto"));
                                currentBiglietto.setId_gest(objDati.getString("id_gest"));
                                currentBiglietto.setCod_biglietto(objDati.getString("cod_biglietto"));
                                currentBiglietto.setCosto_biglietto(objDati.getString("costo_biglietto"));
                                currentBiglietto.setStato_biglietto(objDati.getString("stato_biglietto"));
                                currentBiglietto.setId_pren(objDati.getString("id_pren"));
                                currentBiglietto.setCod_prov(objDati.getString("cod_prov"));
                                currentBiglietto.setId_vend_abb(objDati.getString("id_vend_abb"));
                                currentBiglietto.setSw_aerop(objDati.getString("sw_aerop"));
                                currentBiglietto.setPnr_biglietto(objDati.getString("pnr_biglietto"));
                                currentBiglietto.setData_emissione_str(objDati.getString("data_emissione_str"));
                                currentBiglietto.setDescr_gest(objDati.getString("descr_gest"));
                                currentBiglietto.setCognome_pren(objDati.getString("cognome_pren"));
                                currentBiglietto.setNome_pren(objDati.getString("nome_pren"));
                                currentBiglietto.setEmail_pren(objDati.getString("email_pren"));
                                currentBiglietto.setCell_pren(objDati.getString("cell_pren"));
                                currentBiglietto.setDescr_utente(objDati.getString("descr_utente"));
                                currentBiglietto.setId_tipout(objDati.getString("id_tipout"));
                                currentBiglietto.setData_pren_str(objDati.getString("data_pren_str"));
                                currentBiglietto.setData_part_str(objDati.getString("data_part_str"));
                                currentBiglietto.setOra_part(objDati.getString("ora_part"));
                                currentBiglietto.setOra_part_str(objDati.getString("ora_part_str"));
                                currentBiglietto.setDescr_fermata_part(objDati.getString("descr_fermata_part"));
                                currentBiglietto.setDescr_fermata_arr(objDati.getString("descr_fermata_arr"));

                                // An id of "-1" marks a rejected lookup, and cod_biglietto then
                                // holds the text to display. For example, a reply with
                                // id_biglietto "-1" and cod_biglietto "not found" shows "not
                                // found" and opens no dialog, though every other key must still be
                                // present.
                                if (currentBiglietto.getId_biglietto().equals("-1")) {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty  = currentBiglietto.getCod_biglietto();
                                }
                            }
                            catch (Exception e) {
                                // If parsing fails, currentBiglietto may be left half-filled.
                                // errore keeps the dialog from opening, and the next lookup clears
                                // it.
                                errore = true;
                                tipoToasty = "I";
                                msgToasty  = e.getMessage();
                                e.printStackTrace();
                            }
                        }
                        else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty  = getResources().getString(R.string.impossibile_effettuare_il_recupero_dati_biglietto);
                        }
                        progress.dismiss();
                        progress = null;
                    }

                    // Any message is shown first, and the confirmation dialog opens only if
                    // nothing set errore.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (tipoToasty.equals("I"))
                                Messaggio.toastyMessage(BigliettoDisdire.this, Messaggio.ToastyTipo.info, msgToasty);
                            else if (tipoToasty.equals("S"))
                                Messaggio.toastyMessage(BigliettoDisdire.this, Messaggio.ToastyTipo.success, msgToasty);

                            if (errore.equals(false)) {
                                showDisdettaDialog();
                            }
                        }
                    });

                }

            }

        });

    }



    // *********************************************************************************************
    // AggiornaBiglietto
    // ********************************************************************************************/
    private void AggiornaBiglietto() {

        // When a saved user exists, the local store is left untouched, but the screen still closes
        // with RESULT_OK.
        if (UtenteServizio.equals(false)) {

            //  modifico lo stato del biglietto di DB.
            List<O_Biglietto_Acquistato> biglietti = bigliettoBox.query().equal(O_Biglietto_Acquistato_.id_biglietto, currentBiglietto.getId_biglietto()).build().find();
            // The store is searched by the fetched ticket id. Only the first match gets the empty
            // status, though the whole list is written back; with duplicate ids, the other entries
            // keep their old status.
            if (biglietti.size() > 0) {
                biglietti.get(0).setStato_biglietto("");
                bigliettoBox.put(biglietti);
            }
            else {
                // Without a local copy, the fetched ticket is stored as a new entry, with the
                // empty status of a cancelled ticket.
                if (currentBiglietto != null) {
                    currentBiglietto.setStato_biglietto("");
                    bigliettoBox.put(currentBiglietto);
                }
            }
        }

        // The result Intent carries no data. The caller learns of the cancellation only through
        // RESULT_OK.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);

        // The confirmation dialog closes with the screen.
        dialogDisdetta.dismiss();
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);

    }

    // *********************************************************************************************
    // avvioBoxStore
    // *********************************************************************************************
    private void avvioBoxStore() {
        // Gets the ticket entity's box from the shared ObjectBox store.
        bigliettoBox = ObjectBox.get().boxFor(O_Biglietto_Acquistato.class);
    }

    // *********************************************************************************************
    // leggiUser
    // *********************************************************************************************
    private void leggiUser() {

        // Reset before reading so that the flag matches what storage holds now.
        UtenteServizio  = false;
        // Paper returns null when no "user" entry exists.
        user            = Paper.book().read("user");

        if (user != null) UtenteServizio = true;

    }

}
