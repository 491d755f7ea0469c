/*
 * Shows the details of one purchased ticket, fetched from a remote service, and lets the user
 * cancel it when its status is "PREN". onCreate reads the ticket id and the two stop names from
 * the launching Intent, opens the local ObjectBox table and starts the load request; the response
 * fills currentBiglietto and the UI. The cancel button opens a confirmation dialog, whose confirm
 * button posts a cancel request. On success, AggiornaBiglietto clears the status of the matching
 * local record and closes the screen with RESULT_OK. Both requests share one HTTP client and the
 * flag and message fields errore, tipoToasty and msgToasty, so the two flows must not overlap.
 */
package ixtavel.dibepoma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

import io.objectbox.Box;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato_;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Data;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.ObjectBox;
import ixtavel.dibepoma.utilita.isOnline;

public class DettagliBiglietto extends AppCompatActivity {

    private TextView textTitoloPartenza;
    private TextView textPartenza;
    private TextView textTitoloArrivo;
    private TextView textArrivo;
    private TextView textStato;
    private TextView textTitoloCodice;
    private TextView textCodice;
    private TextView textTitoloPnr;
    private TextView textPnr;
    private TextView textTitoloDataPartenza;
    private TextView textDataPartenza;
    private TextView textTitoloOrarioPartenza;
    private TextView textOrarioPartenza;
    private TextView textTitoloOrarioArrivo;
    private TextView textOrarioArrivo;
    private TextView textTitoloDataPrenotazione;
    private TextView textDataPrenotazione;
    private TextView textTitoloDataDisdetta;
    private TextView textDataDisdetta;
    private TextView textMessaggio;
    private ImageView imagePoint;
    private LinearLayout LinearAttivo1;
    private LinearLayout LinearAttivo2;
    private LinearLayout LinearAttivo3;
    private LinearLayout LinearSospeso1;
    private LinearLayout LinearSospeso2;
    private Toolbar toolbar;
    private FButton btnDisdici;
    private ProgressDialog progress = null;
    /**
     * Toast kind chosen in the UI runnables: "I" shows an info toast, "S" a success toast, and an
     * empty string shows no toast at all.
     */
    private String tipoToasty = "";
    private String msgToasty = "";
    /**
     * One client is reused for both the load request and the cancel request.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Set to true on the OkHttp callback thread for any failure, then read on the UI thread to
     * decide whether to fill the screen or update the local record.
     */
    private Boolean errore = false;
    /**
     * Null until a load response parses fully. The cancel dialog, the cancel request and
     * AggiornaBiglietto all read from it.
     */
    private O_Biglietto_Acquistato currentBiglietto = null;
    /**
     * Sent as "id_biglietto" in the load request. The cancel request does not use it and sends the
     * code and PNR instead.
     */
    private String idBiglietto = "";
    /**
     * Departure and arrival names taken from the Intent. They are shown only when the loaded
     * status is not "PREN". Otherwise the server's stop names are shown.
     */
    private String partenza = "";
    private String arrivo = "";
    private Box<O_Biglietto_Acquistato> bigliettoBox; // TABELLA PER OBJECTBOX
    /**
     * Kept in a field so the cancel button and AggiornaBiglietto can dismiss the same dialog
     * instance later.
     */
    private AlertDialog dialogDisdetta;
    private TextView textCodiceDisdetta;
    private TextView textViaggioDisdetta;
    private TextView textDataPrenotazioneDisdetta;
    private FButton btnConfermaDisdetta;
    private Button btnAnnullaDisdetta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById call below. Otherwise every lookup
        // returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettagli_biglietto);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so getSupportActionBar on the next lines returns it
        // rather than null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.dettagli_biglietto);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Messaggio.configToasty(DettagliBiglietto.this);
        Intent intent = getIntent();
        // getStringExtra returns null when the caller did not put that key, so all three fields
        // may end up null.
        idBiglietto = intent.getStringExtra("IDBIGLIETTO");
        partenza = intent.getStringExtra("PARTENZA");
        arrivo = intent.getStringExtra("ARRIVO");
        // Opens the box before the load starts. AggiornaBiglietto, reached only after a load and a
        // cancel, depends on bigliettoBox being set.
        avvioBoxStore();
        textTitoloPartenza = findViewById(R.id.textTitoloPartenza);
        textPartenza = findViewById(R.id.textPartenza);
        textTitoloArrivo = findViewById(R.id.textTitoloArrivo);
        textArrivo = findViewById(R.id.textArrivo);
        textStato = findViewById(R.id.textStato);
        textTitoloCodice = findViewById(R.id.textTitoloCodice);
        textCodice = findViewById(R.id.textCodice);
        textTitoloPnr = findViewById(R.id.textTitoloPnr);
        textPnr = findViewById(R.id.textPnr);
        textTitoloDataPartenza = findViewById(R.id.textTitoloDataPartenza);
        textDataPartenza = findViewById(R.id.textDataPartenza);
        textTitoloOrarioPartenza = findViewById(R.id.textTitoloOrarioPartenza);
        textOrarioPartenza = findViewById(R.id.textOrarioPartenza);
        textTitoloOrarioArrivo = findViewById(R.id.textTitoloOrarioArrivo);
        textOrarioArrivo = findViewById(R.id.textOrarioArrivo);
        textTitoloDataPrenotazione = findViewById(R.id.textTitoloDataPrenotazione);
        textDataPrenotazione = findViewById(R.id.textDataPrenotazione);
        textTitoloDataDisdetta = findViewById(R.id.textTitoloDataDisdetta);
        textDataDisdetta = findViewById(R.id.textDataDisdetta);
        textMessaggio = findViewById(R.id.textMessaggio);
        imagePoint = findViewById(R.id.imagePoint);
        LinearAttivo1 = findViewById(R.id.LinearAttivo1);
        LinearAttivo2 = findViewById(R.id.LinearAttivo2);
        LinearAttivo3 = findViewById(R.id.LinearAttivo3);
        LinearSospeso1 = findViewById(R.id.LinearSospeso1);
        LinearSospeso2 = findViewById(R.id.LinearSospeso2);
        // The rounded corners come from the FButton library widget and take a value in pixels.
        btnDisdici = findViewById(R.id.btnDisdici); btnDisdici.setCornerRadius(30);
        // aggiungo evento onClick
        btnDisdici.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisdettaDialog();
            }
        });
        // carico dati del Biglietto tramite API
        datiBiglietto();
    }

    // categoria del menu is stata selezionata
    public boolean onOptionsItemSelected(final MenuItem item) {
        // android.R.id.home is the Up arrow that was enabled in onCreate. It uses the same exit
        // path as the Back key.
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            tornaIndietro();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // gestisce il tasto Indietro
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the custom exit animation in tornaIndietro plays. Every other key
        // returns false without reaching the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                tornaIndietro();
                return true;
        }
        return false;
    }

    private void tornaIndietro() {
        // overridePendingTransition must come right after finish() to replace the default exit
        // animation with the left-in / right-out pair.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    /**
     * Builds a new dialog on every tap and overwrites the field views and dialogDisdetta each
     * time. The texts are filled from the ticket already loaded.
     */
    private void showDisdettaDialog() {
        // DIALOG
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.conferma_disdetta_m);
        builder.setMessage(null);
        builder.setCancelable(true);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null root because the AlertDialog supplies the parent once setView
        // attaches it.
        View dialog_layout = inflater.inflate(R.layout.layout_disdetta_biglietto, null);
        textCodiceDisdetta = dialog_layout.findViewById(R.id.textCodiceDisdetta);
        textViaggioDisdetta = dialog_layout.findViewById(R.id.textViaggioDisdetta);
        textDataPrenotazioneDisdetta= dialog_layout.findViewById(R.id.textDataPrenotazioneDisdetta);
        // The dialog reads currentBiglietto, which is set only after a successful load in
        // runDatiBiglietto.
        textCodiceDisdetta.setText(currentBiglietto.getCod_biglietto() + " / " + currentBiglietto.getPnr_biglietto());
        textViaggioDisdetta.setText(currentBiglietto.getDescr_fermata_part() + " - " + currentBiglietto.getDescr_fermata_arr());
        textDataPrenotazioneDisdetta.setText( currentBiglietto.getData_part_str() + " - " + currentBiglietto.getOra_part_str() );
        btnConfermaDisdetta = dialog_layout.findViewById(R.id.btnConfermaDisdetta);
        btnAnnullaDisdetta = dialog_layout.findViewById(R.id.btnAnnullaDisdetta);
        btnConfermaDisdetta.setCornerRadius(30);
        btnConfermaDisdetta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disdico il biglietto
                disdiciBiglietto();
            }
        });
        btnAnnullaDisdetta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDisdetta.dismiss();
            }
        });
        builder.setView(dialog_layout);
        // impostare il Text Title dialog Box
        dialogDisdetta = builder.show();
        // The title view is looked up by its framework resource name. It exists only after show()
        // has built the dialog.
        int textViewId = dialogDisdetta.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tv = dialogDisdetta.findViewById(textViewId);
        tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The size is given in scale-independent pixels, so it follows the user's font scale.
        tv.setTextSize(Dimension.SP, 20F);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Checks connectivity first. When offline it shows the shared alert and sends no request.
     * Exceptions thrown while the request is being set up are only logged.
     */
    private void datiBiglietto() {
        if (isOnline.isOnline(DettagliBiglietto.this)) {
            try {
                runDatiBiglietto();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(DettagliBiglietto.this);
        }
    }

    /**
     * Sends the ticket id to the details service and, on the UI thread, switches the screen
     * between the "PREN" layout and the reusable layout. The result arrives asynchronously, so
     * this method returns before any data is shown.
     */
    private void runDatiBiglietto() throws Exception {
        // reset variabili
        currentBiglietto = null;
        errore = false;
        tipoToasty = "";
        msgToasty = "";
        // Not cancelable, so the user cannot touch the screen while the request runs. Each
        // callback path dismisses it and then nulls the field.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.recupero_dati_biglietto_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();
        try {
            // prepare POST body
            RequestBody postData = new FormBody.Builder()
                    .add("id_biglietto", idBiglietto)
                    .add("cod_biglietto", "")
                    .add("pnr_biglietto", "")
                    .add("lingua", Lingua.LinguaLocaleImpostata())
                    .build();
            // prepare API request
            Request request = new Request.Builder()
                    .url(Config.servizio_dati_biglietto)
                    .post(postData)
                    .build();
            // make API request
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // chiudo progressbar
                    progress.dismiss();
                    progress = null;

                    errore = true;
                    tipoToasty = "I";
                    msgToasty = getResources().getString(R.string.errore_nel_recupero_dati_biglietto);
                    DettagliBiglietto.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Messaggio.toastyMessage(DettagliBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The try-with-resources block closes the body when the block ends, including
                    // the paths that never read it.
                    try (ResponseBody responseBody = response.body()) {
                        // isSuccessful covers any 2xx code. Other codes dismiss the dialog and
                        // show the generic "cannot retrieve" text.
                        if (!response.isSuccessful()) {
                            // chiudo progressbar
                            progress.dismiss();
                            progress = null;
                            response.message();
                            // The body is read and thrown away, so the connection is drained
                            // before the block closes it.
                            response.body().string();

                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_il_recupero_dati_biglietto);
                        } else {

                            // Only 200 is parsed. Another 2xx such as 204 falls to the else branch
                            // and is shown as a retrieval error.
                            if (response.code() == 200 ) {
                                // string() can be read only once per body, so the text is kept in
                                // a local variable before parsing.
                                String valore_ritornato = response.body().string();
                                try {
                                    // Every key read below goes through getString, which throws
                                    // when the key is missing. In that case the error is shown
                                    // and the UI below is not filled.
                                    JSONObject jsonRisultato = new JSONObject(valore_ritornato);
                                    // carico il Biglietto da passare a Disdetta
                                    currentBiglietto = new O_Biglietto_Acquistato();
                                    // Each field is copied as a string. A JSON number or boolean
                                    // is turned into its text form by getString.
                                    currentBiglietto.setId_biglietto(jsonRisultato.getString("id_biglietto"));
                                    currentBiglietto.setId_gest(jsonRisultato.getString("id_gest"));
                                    currentBiglietto.setCod_biglietto(jsonRisultato.getString("cod_biglietto"));
                                    currentBiglietto.setCosto_biglietto(jsonRisultato.getString("costo_biglietto"));
                                    currentBiglietto.setStato_biglietto(jsonRisultato.getString("stato_biglietto"));
                                    currentBiglietto.setId_pren(jsonRisultato.getString("id_pren"));
                                    currentBiglietto.setCod_prov(jsonRisultato.getString("cod_prov"));
                                    currentBiglietto.setId_vend_abb(jsonRisultato.getString("id_vend_abb"));
                                    currentBiglietto.setSw_aerop(jsonRisultato.getString("sw_aerop"));
                                    currentBiglietto.setPnr_biglietto(jsonRisultato.getString("pnr_biglietto"));
                                    currentBiglietto.setData_emissione_str(jsonRisultato.getString("data_emissione_str"));
                                    currentBiglietto.setDescr_gest(jsonRisultato.getString("descr_gest"));
                                    currentBiglietto.setCognome_pren(jsonRisultato.getString("cognome_pren"));
                                    currentBiglietto.setNome_pren(jsonRisultato.getString("nome_pren"));
                                    currentBiglietto.setEmail_pren(jsonRisultato.getString("email_pren"));
                                    currentBiglietto.setCell_pren(jsonRisultato.getString("cell_pren"));
                                    currentBiglietto.setDescr_utente(jsonRisultato.getString("descr_utente"));
                                    currentBiglietto.setId_tipout(jsonRisultato.getString("id_tipout"));
                                    currentBiglietto.setData_pren_str(jsonRisultato.getString("data_pren_str"));
                                    currentBiglietto.setData_part_str(jsonRisultato.getString("data_part_str"));
                                    // Both ora_part and its display form ora_part_str are stored.
                                    // Only ora_part_str is used on this screen.
                                    currentBiglietto.setOra_part(jsonRisultato.getString("ora_part"));
                                    currentBiglietto.setOra_part_str(jsonRisultato.getString("ora_part_str"));
                                    currentBiglietto.setDescr_fermata_part(jsonRisultato.getString("descr_fermata_part"));
                                    currentBiglietto.setDescr_fermata_arr(jsonRisultato.getString("descr_fermata_arr"));

                                } catch (Exception e) {
                                    // The toast then shows the exception's own message, for
                                    // example the name of the missing key. A partly filled
                                    // currentBiglietto stays in the field, but errore stops the UI
                                    // from using it.
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty= e.getMessage();
                                    e.printStackTrace();
                                }
                            } else {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = getResources().getString(R.string.impossibile_effettuare_il_recupero_dati_biglietto);
                            }
                            // chiudo progressbar
                            progress.dismiss();
                            progress = null;
                        }
                        // Reads errore, tipoToasty and msgToasty after the worker thread has
                        // written them, and touches views only from the main thread.
                        DettagliBiglietto.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (tipoToasty.equals("I")) {
                                    Messaggio.toastyMessage(DettagliBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                                } else if (tipoToasty.equals("S")) {
                                    Messaggio.toastyMessage(DettagliBiglietto.this, Messaggio.ToastyTipo.success, msgToasty);
                                }
                                // The screen is filled only when parsing succeeded, so
                                // currentBiglietto is non-null inside this block.
                                if (errore.equals(false)) {
                                    // controllo STATO del Biglietto
                                    if (currentBiglietto.getStato_biglietto().toUpperCase().equals("PREN")) {
                                        textTitoloPartenza.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        textPartenza.setTextColor(getResources().getColor(R.color.grigio2));
                                        textTitoloArrivo.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        textArrivo.setTextColor(getResources().getColor(R.color.grigio2));
                                        textStato.setTextColor(getResources().getColor(R.color.emerald));
                                        // fit() scales the drawable to the ImageView's measured
                                        // size, and Picasso waits for layout to make that size
                                        // known.
                                        Picasso.get().load(R.drawable.ic_action_point_attivo).fit().into(imagePoint);
                                        textTitoloCodice.setTextColor(getResources().getColor(R.color.grigio2));
                                        textTitoloPnr.setTextColor(getResources().getColor(R.color.grigio2));
                                        textPartenza.setText(currentBiglietto.getDescr_fermata_part());
                                        textArrivo.setText(currentBiglietto.getDescr_fermata_arr());
                                        LinearAttivo1.setVisibility(View.VISIBLE);
                                        LinearAttivo2.setVisibility(View.VISIBLE);
                                        LinearAttivo3.setVisibility(View.GONE);
                                        LinearSospeso1.setVisibility(View.GONE);
                                        LinearSospeso2.setVisibility(View.GONE);
                                        // calcolo data e ora limite per la disdetta
                                        String h = Data.riportaDataOreDisdetta( currentBiglietto.getData_part_str() + " " + currentBiglietto.getOra_part_str(), Integer.valueOf(Common.parametri.getOre_limite_disd()));
                                        // The returned text must hold at least 16 characters: the
                                        // characters at positions 11 to 15 are shown as the time
                                        // and the first ten as the day, with position 10 skipped
                                        // as the separator.
                                        textMessaggio.setText(getResources().getString(R.string.puoi_disdire_questo_biglietto_fino_alle_ore) +" "+ h.substring(11,16) +" "+
                                                getResources().getString(R.string.del_giorno ) + " " + h.substring(0,10) + ".");
                                        btnDisdici.setVisibility(View.VISIBLE);
                                    } else {
                                        // Inactive ticket: the stop names are greyed, while the
                                        // code and PNR titles are highlighted because the code is
                                        // what the user needs for reuse.
                                        textTitoloPartenza.setTextColor(getResources().getColor(R.color.grigio2));
                                        textPartenza.setTextColor(getResources().getColor(R.color.grigio2));
                                        textTitoloArrivo.setTextColor(getResources().getColor(R.color.grigio2));
                                        textArrivo.setTextColor(getResources().getColor(R.color.grigio2));
                                        textStato.setTextColor(getResources().getColor(R.color.grigio2));
                                        Picasso.get().load(R.drawable.ic_action_point_sospeso).fit().into(imagePoint);
                                        textTitoloCodice.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        textTitoloPnr.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        textPartenza.setText(partenza);
                                        textArrivo.setText(arrivo);
                                        LinearAttivo1.setVisibility(View.GONE);
                                        LinearAttivo2.setVisibility(View.GONE);
                                        LinearAttivo3.setVisibility(View.GONE);
                                        LinearSospeso1.setVisibility(View.GONE);
                                        LinearSospeso2.setVisibility(View.GONE);

                                        textMessaggio.setText(getResources().getString(R.string.per_riutilizzare_questo_biglietto_procedi_con_un_nuovo_acquisto_e_seleziona_inserisci_codice_nella_scelta_delle_modalita_di_pagamento));
                                        // INVISIBLE rather than GONE keeps the button's space, so
                                        // the layout does not shift.
                                        btnDisdici.setVisibility(View.INVISIBLE);
                                    }

                                    // carico altri dati Biglietto acquistato
                                    if (currentBiglietto.getStato_biglietto().toUpperCase().equals("PREN")) {
                                        textStato.setText(getResources().getString(R.string.prenotato));
                                    } else {
                                        textStato.setText(getResources().getString(R.string.riutilizzabile));
                                    }
                                    textCodice.setText(currentBiglietto.getCod_biglietto());
                                    textPnr.setText(currentBiglietto.getPnr_biglietto());
                                    textDataPartenza.setText(currentBiglietto.getData_part_str());
                                    textOrarioPartenza.setText(currentBiglietto.getOra_part_str());
                                    // org.json's getString turns a JSON null into the text "null".
                                    // That case is shown as an empty date.
                                    if (! currentBiglietto.getData_pren_str().equals("null")) {
                                        textDataPrenotazione.setText(currentBiglietto.getData_pren_str());
                                    } else {
                                        textDataPrenotazione.setText("");
                                    }
                                }

                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard as datiBiglietto: when offline nothing is sent and the dialog stays open.
     */
    private void disdiciBiglietto() {
        if (isOnline.isOnline(DettagliBiglietto.this)) {
            try {
                runDisdiciBiglietto();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(DettagliBiglietto.this);
        }
    }

    /**
     * Unlike the load, currentBiglietto is not cleared here, because the request body and
     * AggiornaBiglietto both need it.
     */
    private void runDisdiciBiglietto() throws Exception {
        // reset variabili
        errore = false;
        tipoToasty = "";
        msgToasty = "";
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.disdetta_biglietto_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();
        try {
            // prepare POST body
            RequestBody postData = new FormBody.Builder()
                    .add("id_biglietto", "0")
                    .add("cod_biglietto", currentBiglietto.getCod_biglietto())
                    .add("pnr_biglietto", currentBiglietto.getPnr_biglietto())
                    .add("lingua", Lingua.LinguaLocaleImpostata())
                    .build();
            // prepare API request
            Request request = new Request.Builder()
                    .url(Config.servizio_disdici_biglietto)
                    .post(postData)
                    .build();
            // make API request
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // chiudo progressbar
                    progress.dismiss();
                    progress = null;

                    errore = true;
                    tipoToasty = "I";
                    msgToasty = getResources().getString(R.string.errore_nella_disdetta_del_biglietto);
                    DettagliBiglietto.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Messaggio.toastyMessage(DettagliBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful()) {
                            // chiudo progressbar
                            progress.dismiss();
                            progress = null;
                            response.message();
                            response.body().string();

                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_disdetta_del_biglietto);
                        } else {
                            // As in the load, any 2xx other than 200 is treated as a failure.
                            if (response.code() == 200) {
                                String valore_ritornato = response.body().string();
                                // Same parsing guard as in runDatiBiglietto: a missing "esito" key
                                // sets errore and shows the error.
                                try {
                                    JSONObject jsonRisultato = new JSONObject(valore_ritornato);
                                    // The cancel counts as done only when "esito" is exactly "OK".
                                    // Case matters here, unlike the status check.
                                    String esito_finale = jsonRisultato.getString("esito");
                                    if (!esito_finale.equals("OK")) {
                                        errore = true;
                                        tipoToasty = "I";
                                        // The server's reason is shown as the toast text. If
                                        // "motivo_errore" is absent, getString throws and the
                                        // catch below shows the exception message instead.
                                        msgToasty = jsonRisultato.getString("motivo_errore");
                                    }
                                } catch (Exception e) {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty= e.getMessage();
                                    e.printStackTrace();
                                }
                            } else {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = getResources().getString(R.string.impossibile_effettuare_la_disdetta_del_biglietto);
                            }
                            // chiudo progressbar
                            progress.dismiss();
                            progress = null;
                        }
                        // On success tipoToasty stays empty, so no toast appears. The screen
                        // closes instead.
                        DettagliBiglietto.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (tipoToasty.equals("I")) {
                                    Messaggio.toastyMessage(DettagliBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                                } else if (tipoToasty.equals("S")) {
                                    Messaggio.toastyMessage(DettagliBiglietto.this, Messaggio.ToastyTipo.success, msgToasty);
                                }
                                // Runs only after an "OK" outcome, so the local record changes
                                // only when the server confirmed the cancel.
                                if (errore.equals(false)) {
                                    // aggiorno lo stato del biglietto
                                    AggiornaBiglietto();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the local copy of the ticket by the id the server returned and marks it as no
     * longer booked. Then it closes the dialog and the screen with RESULT_OK.
     */
    private void AggiornaBiglietto() {
        List<O_Biglietto_Acquistato> b = bigliettoBox
                .query()
                .equal(O_Biglietto_Acquistato_.id_biglietto, currentBiglietto.getId_biglietto())
                .build()
                .find();
        // When no local record matches, nothing changes: the dialog and the screen stay open and
        // no result is set.
        if (b.size() > 0) {
            // Only the first match is changed. An empty status no longer equals "PREN", so screens
            // that test the status treat it as not booked.
            b.get(0).setStato_biglietto("");
            // put on the list writes back every entity in it, including any unchanged duplicates.
            bigliettoBox.put(b); // save the updates
            // return to Precedente
            setResult(Activity.RESULT_OK, new Intent());
            // The confirmation dialog closes with the screen.
            dialogDisdetta.dismiss();
            // finish runs after setResult, so the caller receives RESULT_OK. The transition
            // override matches tornaIndietro.
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
        }
    }

    private void avvioBoxStore() {
        // ObjectBox.get() must return an open store, set up before this activity starts, or boxFor
        // cannot be called.
        bigliettoBox = ObjectBox.get().boxFor(O_Biglietto_Acquistato.class); // TABELLA PER OBJECTBOX
    }
}
