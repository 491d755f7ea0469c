/*
 * Collects a ticket code and PNR, checks that neither is empty, and posts them with the app
 * language to Config.servizio_verifica_biglietto_taxi through OkHttp without blocking the screen.
 * The reply is handled on OkHttp's callback thread: a JSON reply with esito OK is turned into an
 * O_Biglietto_Acquistato. Otherwise the outcome is recorded in the shared fields errore,
 * tipoToasty and msgToasty. A task posted to the UI thread then shows the message and, when errore
 * is still false, puts the ticket in Common.currentBigliettoTaxi and opens PagaTaxiActivity. A
 * progress dialog that cannot be cancelled blocks the screen from the start of the request until
 * the reply is handled.
 */
package ixtavel.dibepoma;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.hoang8f.widget.FButton;

import io.paperdb.Paper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.isOnline;

public class TaxiDatiViaggioActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private EditText edtBiglietto, edtPnr;
    private FButton btnAvanti;

    // per le chiamate al server
    private O_Biglietto_Acquistato currentBiglietto = null;
    /**
     * Outcome of the last request: "I" shows msgToasty as an info message, "S" as a success
     * message, and an empty value shows nothing.
     */
    private String tipoToasty="", msgToasty="";
    /**
     * One client per activity, reused for every request made from this screen.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Stays false only when the reply parses with esito OK and an id_biglietto other than "-1";
     * every other path sets it to true and blocks moving on.
     */
    private Boolean errore = false;
    /**
     * Held in a field so the network callbacks can close the dialog opened in runDatiBiglietto.
     */
    private ProgressDialog progress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_dati_viaggio);

        // recupero toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.paga_taxi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // impostazione Toasty
        Messaggio.configToasty(this);

        // inzializza PaperDB
        Paper.init(this);

        // recupero dati dal layout
        edtBiglietto = findViewById(R.id.edtBiglietto);
        edtPnr = findViewById(R.id.edtPnr);

        // recupero pulsante
        btnAvanti = findViewById(R.id.btnAvanti);
        btnAvanti.setCornerRadius(30);

        // cosa sucede se si clicca avanti
        btnAvanti.setOnClickListener(new View.OnClickListener() {
            // The server is called only after both fields pass the local check.
            @Override
            public void onClick(View v) {
                // verifico dati inseriti
                if (verificaDatiCorretti())
                    datiBiglietto();
            }
        });
    }

    // click su un items di menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the system Back key.
        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // click su indietro di sistema
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the custom exit animation plays; other keys are reported as not
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }

        return false;
    }

    // torna alla videata precedente
    private void tornaIndietro() {
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    // verifica se l' utente ha inserito i dati corretti
    private Boolean verificaDatiCorretti() {
        // Only a completely empty field is rejected; text made only of spaces passes this check
        // and is sent to the server.
        if (edtBiglietto.getText().toString().equals("")) {
            Messaggio.toastyMessage(TaxiDatiViaggioActivity.this, Messaggio.ToastyTipo.info,
                    getResources().getString(R.string.inserire_il_codice_del_biglietto_));
            // Returns at the first empty field, so the user sees a single message at a time.
            return false;
        }

        if (edtPnr.getText().toString().equals("")) {
            Messaggio.toastyMessage(TaxiDatiViaggioActivity.this, Messaggio.ToastyTipo.info,
                    getResources().getString(R.string.inserire_il_codice_pnr_));
            return false;
        }

        return true;
    }

    // contatta il server per i dati del biglietto
   private void datiBiglietto()
    {
        // When there is no connection only the offline alert is shown and no request is made.
        if(isOnline.isOnline(this))
        {
            // An exception thrown while the request is being built or queued is only printed to
            // the log.
            try {
                runDatiBiglietto();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            isOnline.alertNotOnline(TaxiDatiViaggioActivity.this);
        }
    }
    private void runDatiBiglietto() throws Exception
    {
        // Every field is reset first because the fields are shared between attempts; otherwise the
        // message or error flag from a previous attempt could be reused.
        currentBiglietto=null;
        errore=false;
        tipoToasty="";
        msgToasty="";

        //visualizza progress bar recupero dati biglietto
        progress= new ProgressDialog(TaxiDatiViaggioActivity.this);
        progress.setMessage(getResources().getString(R.string.recupero_dati_biglietto_));
        // Not cancellable, so Back cannot close it while the request is in progress.
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        //postdata
        FormBody formBody = new FormBody.Builder()
                .add("num_biglietto", edtBiglietto.getText().toString())
                .add("pnr_biglietto", edtPnr.getText().toString())
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        // Sent as a form-encoded POST with the fields num_biglietto, pnr_biglietto and lingua.
        Request request = new Request.Builder()
                .url(Config.servizio_verifica_biglietto_taxi)
                .post(formBody)
                .build();


        // enqueue returns at once; both callbacks run on an OkHttp worker thread, so UI work is
        // sent to the main thread explicitly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After a network failure only the info message is shown; errore is set and no
                // screen opens.
                e.printStackTrace();
                progress.dismiss();
                progress=null;
                errore=true;
                tipoToasty="I";
                msgToasty=getResources().getString(R.string.errore_nel_recupero_dati_biglietto);
                Messaggio.toastyMessageUi(TaxiDatiViaggioActivity.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try-with-resources block closes the response body whatever path is taken
                // below.
                try (ResponseBody responseBody = response.body()) {
                    // Any HTTP status outside the 2xx range ends here with the generic message.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_il_recupero_dati_biglietto);
                    } else {
                        // Only status 200 is parsed; another 2xx status such as 204 reaches the
                        // branch at the end with the generic message.
                        if (response.code() == 200) {
                            // ho la risposta
                            String sREQ = response.body().string();

                            try {
                                String temp="";
                                JSONObject jReq;
                                // Malformed JSON, or any key missing in the getString calls below,
                                // throws an exception that is caught further down, and its message
                                // becomes the text shown to the user.
                                jReq = new JSONObject(sREQ);


                                // esito must be exactly "OK"; any other value makes the server's
                                // motivo_errore text the message.
                                temp = jReq.getString("esito");
                                if (temp.equals("OK")) {
                                    currentBiglietto = new O_Biglietto_Acquistato();
                                    // Both dati_corsa and dati_biglietto must be present even
                                    // though only n_posti_rich is read from dati_corsa.
                                    JSONObject jCorsa = jReq.getJSONObject("dati_corsa");
                                    JSONObject jBiglietto = jReq.getJSONObject("dati_biglietto");
                                    currentBiglietto.setId_biglietto(jBiglietto.getString("id_biglietto"));
                                    currentBiglietto.setId_gest(jBiglietto.getString("id_gest"));
                                    currentBiglietto.setCod_biglietto(jBiglietto.getString("cod_biglietto"));
                                    currentBiglietto.setCosto_biglietto(jBiglietto.getString("costo_biglietto"));
                                    currentBiglietto.setStato_biglietto(jBiglietto.getString("stato_biglietto"));
                                    currentBiglietto.setId_pren(jBiglietto.getString("id_pren"));
                                    currentBiglietto.setCod_prov(jBiglietto.getString("cod_prov"));
                                    currentBiglietto.setId_vend_abb(jBiglietto.getString("id_vend_abb"));
                                    currentBiglietto.setSw_aerop(jBiglietto.getString("sw_aerop"));
                                    currentBiglietto.setPnr_biglietto(jBiglietto.getString("pnr_biglietto"));
                                    currentBiglietto.setData_emissione_str(jBiglietto.getString("data_emissione_str"));
                                    currentBiglietto.setDescr_gest(jBiglietto.getString("descr_gest"));
                                    currentBiglietto.setCognome_pren(jBiglietto.getString("cognome_pren"));
                                    currentBiglietto.setNome_pren(jBiglietto.getString("nome_pren"));
                                    currentBiglietto.setEmail_pren(jBiglietto.getString("email_pren"));
                                    currentBiglietto.setCell_pren(jBiglietto.getString("cell_pren"));
                                    currentBiglietto.setDescr_utente(jBiglietto.getString("descr_utente"));
                                    currentBiglietto.setId_tipout(jBiglietto.getString("id_tipout"));
                                    currentBiglietto.setData_pren_str(jBiglietto.getString("data_pren_str"));
                                    currentBiglietto.setData_part_str(jBiglietto.getString("data_part_str"));
                                    currentBiglietto.setOra_part(jBiglietto.getString("ora_part"));
                                    currentBiglietto.setOra_part_str(jBiglietto.getString("ora_part_str"));
                                    currentBiglietto.setDescr_fermata_part(jBiglietto.getString("descr_fermata_part"));
                                    currentBiglietto.setDescr_fermata_arr(jBiglietto.getString("descr_fermata_arr"));
                                    currentBiglietto.setN_posti_rich(jCorsa.getString("n_posti_rich"));

                                    // se il biglietto non esiste
                                    if (currentBiglietto.getId_biglietto().equals("-1")) {
                                        errore = true;
                                        tipoToasty = "I";
                                        msgToasty = currentBiglietto.getCod_biglietto();
                                    }
                                } else
                                {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jReq.getString("motivo_errore");
                                }
                            } catch (Exception ex) {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = ex.getMessage();
                                ex.printStackTrace();
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_il_recupero_dati_biglietto);
                        }
                        // On the parsed path the dialog is closed only after all fields are set.
                        progress.dismiss();
                        progress = null;
                    }

                    // Messages and starting a new activity must run on the UI thread, so the
                    // outcome stored in the fields is applied here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(TaxiDatiViaggioActivity.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(TaxiDatiViaggioActivity.this, Messaggio.ToastyTipo.success, msgToasty);
                            }

                            // errore is false only for a complete ticket with a real id, so
                            // PagaTaxiActivity always receives a filled ticket.
                            if (errore.equals(false)) {
                                // se non ci sono errori apre la schermata di pagamento taxi
                                // imposto biglietto taxi
                                Common.currentBigliettoTaxi = currentBiglietto;

                                Intent intent = new Intent(TaxiDatiViaggioActivity.this, PagaTaxiActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                            }
                        }
                    });
                }
            }
        });
    }

}
