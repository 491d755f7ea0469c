/*
 * Handles the last step of a booking: it shows the chosen payment method and completes the
 * purchase. The outbound and optional return reservations, along with the method, are read from
 * the shared Common trip objects. The purchase button either posts the payment to a card or cash
 * service or, for the ticket-code method, asks the server to reuse existing tickets. Both paths
 * fill Biglietto_A from the server's ticket list, write tickets to the local ObjectBox box only
 * when no user is saved in Paper, fire an SMS/email request and open BigliettoAcquistato. For
 * every method but ticket codes, leaving first cleans the outbound reservation on the server, then
 * the return one on a round trip. The fields errore, tipoToasty, msgToasty and progress are shared
 * by each request and its callbacks; they are reset when a request starts and read on the UI
 * thread when it ends.
 */
package ixtavel.dibepoma;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import info.hoang8f.widget.FButton;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato_;
import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.oggetti.O_prenotazione;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.ObjectBox;
import ixtavel.dibepoma.utilita.isOnline;

public class PagaCarta extends AppCompatActivity {
    /**
     * Outbound reservation taken from Common.currentViaggioAndata; its id_pren goes to every
     * service this screen calls.
     */
    private O_prenotazione prenotazione = null;
    /**
     * Return reservation, read only when Common.Viaggio_AR is true and otherwise left null; every
     * use of it is behind the same flag, and the services get 0 in its place on one-way trips.
     */
    private O_prenotazione prenotazione_ritorno = null;
    /**
     * Payment nonce from the outbound trip object, sent as nonceClient_andata except when a saved
     * user is sent to the cash service.
     */
    private String nonce;
    /**
     * Raw BIGLIETTI intent extra, passed unchanged as elle_biglietti to the ticket reuse service.
     */
    private String biglietti;
    private String ultimiNumeri;
    private String typeLabel;
    private String email;
    /**
     * Ticket count shown for the ticket-code method, doubled on a round trip.
     */
    private String numBiglietti;

    private Toolbar toolbar;

    private TextView textTesto;
    private TextView textDataPrenotazione;
    private TextView textViaggio;
    private ImageView imageTipoCarta;
    private TextView textTipoCarta;
    private TextView textRiferimento;
    private FButton btnAcquista;

    private Button btnOk;
    private AlertDialog d;

    /**
     * Dialog of the request in flight; each request creates a new one, and each completion path
     * dismisses it and sets it to null.
     */
    private ProgressDialog progress = null;
    /**
     * "I" picks an info toast and "S" a success toast when a request ends, while the empty string
     * shows none; reset together with msgToasty before each request.
     */
    private String tipoToasty = "";
    private String msgToasty = "";

    /**
     * Tickets returned by the current purchase attempt; its size decides whether the purchase
     * screen opens or an alert shows.
     */
    private ArrayList<O_Biglietto_Acquistato> Biglietto_A = null;

    /**
     * OkHttp client for the cleanup and ticket reuse requests, whose callbacks run on OkHttp
     * worker threads rather than the UI thread.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final OkHttpClient client2 = new OkHttpClient();

    /**
     * Email of the last ticket in the server reply, passed as the MAIL extra to
     * BigliettoAcquistato.
     */
    private String indirizzoMail = "";
    private TextView textCodiceBiglietto;

    /**
     * Set by the cleanup and reuse callbacks; in the outbound cleanup, false is what lets the
     * chain continue to the return leg or to finishing.
     */
    private Boolean errore = false;
    /**
     * User read from Paper under "user"; non-null exactly when UtenteServizio is true.
     */
    private O_User user = null;
    /**
     * True when a user is stored under "user"; then tickets are not written to the local box and
     * the payment service depends on paga_contanti.
     */
    private Boolean UtenteServizio = false;

    /**
     * Local ObjectBox box of purchased tickets, opened by avvioBoxStore in onCreate before any
     * callback can use it.
     */
    private Box<O_Biglietto_Acquistato> bigliettoBox;
    /**
     * Receipt URL read from url_ricevuta and passed as the PDF extra.
     */
    private String url_Pdf = "";
    /**
     * The saved user's sw_paga_cont, or empty with no user; "N" keeps a saved user on the card
     * service, and any other value sends them to the cash service.
     */
    private String paga_contanti = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paga_carta);

        // toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because the toolbar was installed as the action bar on the line before.
        getSupportActionBar().setTitle(R.string.paga_con_carta);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Messaggio.configToasty(this);
        // Paper must be initialised before leggiUser reads the stored user at the end of onCreate.
        Paper.init(this);

        biglietti = getIntent().getStringExtra("BIGLIETTI");

        // andata
        prenotazione = Common.currentViaggioAndata.getPrenotazione();
        nonce = Common.currentViaggioAndata.getNonce();
        // Last card digits, shown only when the method is none of PayPal, ticket codes or cash.
        ultimiNumeri = Common.currentViaggioAndata.getUltiminumeri();
        typeLabel = Common.currentViaggioAndata.getTypelabel();
        // Shown as the reference account for the PayPal and cash methods.
        email = Common.currentViaggioAndata.getEmail();
        // On a round trip the count is doubled to cover both legs, so "3" becomes "6"; the stored
        // string must parse as an integer, or Integer.valueOf throws.
        if(Common.Viaggio_AR.equals(true))
            numBiglietti = String.valueOf(Integer.valueOf(Common.currentViaggioAndata.getNumBiglietti()) * 2);
        else
            numBiglietti = Common.currentViaggioAndata.getNumBiglietti();

        if(Common.Viaggio_AR.equals(true)) {                    // ritorno
            prenotazione_ritorno = Common.currentViaggioRitorno.getPrenotazione();
        }

        imageTipoCarta = findViewById(R.id.imageTipoCarta);
        textTipoCarta = findViewById(R.id.textTipoCarta);
        textRiferimento = findViewById(R.id.textRiferimento);
        textTesto = findViewById(R.id.textTesto);

        // The PayPal test compares with a literal, but the other tests compare the upper-cased
        // label with string resources, so those resources must be upper case to match; a label
        // matching none of them is treated as a card.
        if(typeLabel.toUpperCase().equals("PAYPAL")) {
            Picasso.get().load(R.drawable.paypal_icon).fit().into(imageTipoCarta);
            textTipoCarta.setText(typeLabel);
            textRiferimento.setText(getResources().getString(R.string.account_di_riferimento_) + " " + email);
        }
        else {
            // This branch shows numBiglietti, which is already the doubled count on a round trip.
            if(typeLabel.toUpperCase().equals(getResources().getString(R.string.codice_biglietto_m))) {
                Picasso.get().load(R.drawable.codice_icon).fit().into(imageTipoCarta);
                textTipoCarta.setText(typeLabel);
                textRiferimento.setText(getResources().getString(R.string.stai_utilizzando) + " " + numBiglietti + " " + getResources().getString(R.string.codice_i));
            }
            else {
                if(typeLabel.toUpperCase().equals(getResources().getString(R.string.paga_in_contanti))) {
                    Picasso.get().load(R.drawable.contanti_icon).fit().into(imageTipoCarta);
                    textTipoCarta.setText(typeLabel);
                    textRiferimento.setText(getResources().getString(R.string.account_di_riferimento_) + " " + email);
                }
                else {
                    Picasso.get().load(R.drawable.carta_icon).fit().into(imageTipoCarta);
                    textTipoCarta.setText(typeLabel);
                    textRiferimento.setText(getResources().getString(R.string.carta_di_riferimento_) + ultimiNumeri);
                }
            }
        }

        btnAcquista = findViewById(R.id.btnAcquista);
        btnAcquista.setCornerRadius(30);

        btnAcquista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Not cancelable, so the user cannot leave until the chosen request path dismisses it.
            progress = new ProgressDialog(PagaCarta.this);
            progress.setMessage(getResources().getString(R.string.verifica_pagamento_potrebbero_));
            progress.setCancelable(false);
            progress.setProgress(0);
            progress.show();

            tipoToasty = "";
            msgToasty = "";

            // A fresh list on every press, so tickets from an earlier attempt do not count toward
            // this one.
            Biglietto_A = new ArrayList<>();

            // Same resource test as in tornaIndietro: ticket codes go to the reuse service, and
            // every other method to the payment service.
            if(typeLabel.toUpperCase().equals(getResources().getString(R.string.codice_biglietto_m))) {

                riciclaBiglietti();

            } else {
                // PayPal, cash and cards all go through this one request; only the saved user
                // decides which server service receives it.
                postNonceToServer();
            }

            }
        });

        // These run after the listener is set but still inside onCreate, so bigliettoBox, user and
        // UtenteServizio are ready before any press can be handled.
        avvioBoxStore();

        leggiUser();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar up arrow leaves through the same cleanup as the back key.
        if(item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is consumed and routed to tornaIndietro; any other key returns false without calling
     * the superclass, so it is reported as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            tornaIndietro();
            return true;

        }
        return false;
    }

    private void tornaIndietro() {
        // With ticket codes the screen closes at once and the reservations in Common stay as they
        // are; with any other method the server cleanup runs first, and the screen finishes from
        // its callbacks.
        if(typeLabel.toUpperCase().equals(getResources().getString(R.string.codice_biglietto_m))) {
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
        }
        else {
            pulisciPrenotazioneAndata(); // pulisco e poi torno indietro
        }
    }

    /**
     * Sends the purchase to the card or cash service. On a non-empty ticket list it requests
     * SMS/email and opens the purchase screen; otherwise it shows an alert whose OK leaves through
     * tornaIndietro.
     */
    void postNonceToServer() {

        // This local client shadows the OkHttp field of the same name; the handler below is
        // created on the UI thread, and loopj posts its callbacks to that thread, which is why
        // they touch dialogs directly.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("id_pren_andata", prenotazione.getId_pren());

        // One-way trips send 0 as the return reservation id.
        if(Common.Viaggio_AR.equals(true)) {
            params.put("id_pren_ritorno", prenotazione_ritorno.getId_pren());
        } else {
            params.put("id_pren_ritorno", 0);
        }

        // Three cases: a saved user with paga_contanti "N" sends the nonce and their id; no saved
        // user sends the nonce and id "0"; a saved user with any other value sends only their id.
        // For example, sw_paga_cont "S" reaches the last branch.
        if(UtenteServizio.equals(true) && (paga_contanti.equals("N"))) {
            params.put("nonceClient_andata", nonce);
            params.put("nonceClient_ritorno", "");
            params.put("id_utente", user.getId_utente());
        } else {
            if(UtenteServizio.equals(false)) {
                params.put("nonceClient_andata", nonce);
                params.put("nonceClient_ritorno", "");
                params.put("id_utente", "0");
            } else {
                params.put("id_utente", user.getId_utente());
            }
        }

        String lingua = Lingua.LinguaLocaleImpostata();
        params.put("lingua", lingua);

        Log.d("JSONPAGAMENTO", "id_pren_andata " + prenotazione.getId_pren());
        Log.d("JSONPAGAMENTO", "id_pren_ritorno 0");
        Log.d("JSONPAGAMENTO", "nonceClient_andata ");
        Log.d("JSONPAGAMENTO", "nonceClient_ritorno ");
        Log.d("JSONPAGAMENTO", "id_utente 0");
        Log.d("JSONPAGAMENTO", "lingua " + lingua);

        String servizio;

        // The service follows the same three cases: the first two use the card service, and only a
        // saved user whose paga_contanti is not "N" reaches the cash service.
        if (UtenteServizio.equals(true) && (paga_contanti.equals("N")))
            servizio = Config.servizio_pagamento_braintree;        // prevede pagamento con carta
        else {
            if(UtenteServizio.equals(false))
                servizio = Config.servizio_pagamento_braintree;    // prevede solo esclusivamente pagamento con carta
            else
                servizio = Config.servizio_pagamento_contanti;     // prevede pagamento in contanti
        }

        // 30 000 ms for connecting and reading; past it, onFailure gets the "Read timed out"
        // message tested below.
        client.setTimeout(30000);
        client.post(servizio, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The raw bytes are decoded with the platform default charset before JSON parsing.
                String risposta = new String(response);
                Log.d("RISPOSTA", risposta);

                try {
                    JSONObject json = new JSONObject(risposta);

                    Log.d("JSONPAGAMENTO", json.toString());

                    // Any esito other than OK leaves Biglietto_A empty and makes motivo_errore the
                    // alert text.
                    if(json.getString("esito").equals("OK")) {

                        url_Pdf = json.getString("url_ricevuta");
                        // A missing key or wrong type throws, and the catch turns the exception
                        // message into the alert text; tickets added before the failure stay in
                        // Biglietto_A.
                        JSONArray elleb = json.getJSONArray("biglietti");

                        // Each array entry becomes one ticket; getString throws if any of the
                        // listed keys is absent.
                        for (int i = 0; i < elleb.length(); i++) {
                            O_Biglietto_Acquistato oggetto = new O_Biglietto_Acquistato();
                            JSONObject jo = elleb.getJSONObject(i);
                            oggetto.setId_biglietto(jo.getString("id_biglietto"));
                            oggetto.setId_gest(jo.getString("id_gest"));
                            oggetto.setCod_biglietto(jo.getString("cod_biglietto"));
                            oggetto.setCosto_biglietto(jo.getString("costo_biglietto"));
                            oggetto.setStato_biglietto(jo.getString("stato_biglietto"));
                            oggetto.setId_pren(jo.getString("id_pren"));
                            oggetto.setCod_prov(jo.getString("cod_prov"));
                            oggetto.setId_vend_abb(jo.getString("id_vend_abb"));
                            oggetto.setSw_aerop(jo.getString("sw_aerop"));
                            oggetto.setPnr_biglietto(jo.getString("pnr_biglietto"));
                            oggetto.setData_emissione_str(jo.getString("data_emissione_str"));
                            oggetto.setDescr_gest(jo.getString("descr_gest"));
                            oggetto.setCognome_pren(jo.getString("cognome_pren"));
                            oggetto.setNome_pren(jo.getString("nome_pren"));
                            oggetto.setEmail_pren(jo.getString("email_pren"));
                            oggetto.setCell_pren(jo.getString("cell_pren"));
                            oggetto.setDescr_utente(jo.getString("descr_utente"));
                            oggetto.setId_tipout(jo.getString("id_tipout"));
                            oggetto.setData_pren_str(jo.getString("data_pren_str"));
                            oggetto.setData_part_str(jo.getString("data_part_str"));
                            oggetto.setOra_part(jo.getString("ora_part"));
                            oggetto.setOra_part_str(jo.getString("ora_part_str"));
                            oggetto.setDescr_fermata_part(jo.getString("descr_fermata_part"));
                            oggetto.setDescr_fermata_arr(jo.getString("descr_fermata_arr"));

                            // Overwritten on every ticket, so the last ticket's email is the one
                            // passed on.
                            indirizzoMail = oggetto.getEmail_pren();

                            // Only users without a saved account keep tickets in the local box; a
                            // saved user's tickets exist only in Biglietto_A.
                            if(UtenteServizio.equals(false)) {
                                bigliettoBox.put(oggetto);          //se utente non di servizio si salva tutto in locale
                            }

                            Biglietto_A.add(oggetto);            //CARICO SU ARRAYLIST X BIGLIETTI ACQUISTATI
                        }
                    }
                    else{
                        tipoToasty = "I";
                        msgToasty = json.getString("motivo_errore");
                    }
                } catch (Exception e) {
                    tipoToasty = "I";
                    msgToasty = e.getMessage();
                    e.printStackTrace();
                }

                // Dismissed before branching, so neither the next screen nor the alert opens over
                // the progress dialog.
                progress.dismiss();
                progress = null;

                // Any ticket read counts as success, even if a later entry failed to parse. An OK
                // reply with an empty array falls to the alert, whose text is then empty.
                if(Biglietto_A.size() > 0) {

                    // Its result is only logged and does not hold up the next screen.
                    richiesta_sms_email();

                    // This screen is not finished, so going back from the purchase screen returns
                    // here.
                    Intent Biglietto_Acquistato = new Intent(PagaCarta.this, BigliettoAcquistato.class);
                    Biglietto_Acquistato.putExtra("MAIL", indirizzoMail);
                    Biglietto_Acquistato.putExtra("PDF", url_Pdf);
                    startActivity(Biglietto_Acquistato);
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

                } else {

                    alertMessage(getResources().getString(R.string.attenzione_), msgToasty);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // errorResponse can be null when no reply body arrived, as on a timeout.
                if (errorResponse != null)
                    Log.d("RISPOSTA", new String(errorResponse));

                progress.dismiss();
                progress = null;

                // The message is compared exactly, so only a read timeout gets the timeout text,
                // and a null message gets the generic one; both alerts leave through tornaIndietro
                // on OK.
                if((e.getMessage() != null) && (e.getMessage().equals("Read timed out"))) {
                    Log.d("RISPOSTA", "timeout");
                    alertMessage(getResources().getString(R.string.attenzione_),getResources().getString(R.string.errore_nel_pagamento_timeout));
                } else {
                    alertMessage(getResources().getString(R.string.attenzione_),getResources().getString(R.string.errore_nel_pagamento));
                }

            }
        });

    }

    /**
     * Takes the shared BoxStore from ObjectBox.get and opens the ticket box once per activity
     * instance.
     */
    private void avvioBoxStore() {
        BoxStore boxStore = ObjectBox.get();
        bigliettoBox = boxStore.boxFor(O_Biglietto_Acquistato.class);
    }

    // ANDATA
    private void pulisciPrenotazioneAndata() {
        // Offline, no request is sent and the screen stays open, because only the cleanup
        // callbacks finish it.
        Boolean connessione = isOnline.isOnline(this);

        if (connessione) {
            try {
                runPulisciAndata();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            isOnline.alertNotOnline(this);
    }

    /**
     * Asks the server to clean the outbound reservation. On success it clears Common's outbound
     * reservation and then either chains to the return cleanup or finishes the screen.
     */
    private void runPulisciAndata() throws Exception {

        // Reset so an error or message left by an earlier request does not leak into this one.
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(PagaCarta.this);
        progress.setMessage(getResources().getString(R.string.pulisco_prenotazione_andata_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        RequestBody formBody = new FormBody.Builder()
                .add("id_pren", prenotazione.getId_pren())
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_pulisci_prenotazione)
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
                msgToasty = getResources().getString(R.string.errore_nella_pulizia_della_prenotazione);
                Messaggio.toastyMessageUi(PagaCarta.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the body on every branch, including when an exception
                // leaves the block.
                try (ResponseBody responseBody = response.body()) {
                    // Non-2xx replies land here: the body is read and dropped, and the generic
                    // cleanup message is set.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                    } else {
                        // Inside the successful branch only 200 is accepted, so a 204 reply still
                        // counts as an error and blocks navigation.
                        if (response.code() == 200) {
                            String responseString = response.body().string();
                            try {
                                JSONObject json = new JSONObject(responseString);

                                // A 200 reply whose esito is not OK counts as a failed cleanup and
                                // shows the server's motivo_errore.
                                if(!(json.getString("esito").equals("OK"))) {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = json.getString("motivo_errore");
                                }

                            } catch (Exception e) {
                                // A parse failure is shown, and errore blocks the navigation.
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                        }

                        // The non-2xx branch dismisses above, so each path dismisses the dialog
                        // exactly once.
                        progress.dismiss();
                        progress = null;
                    }

                    // OkHttp calls back on a worker thread, so toasts and navigation are posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else {
                                if(tipoToasty.equals("S")) {
                                    Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.success, msgToasty);
                                }
                            }

                            // Only a fully successful outbound cleanup continues; otherwise the
                            // toast is the only outcome, and the user stays on this screen.
                            if(errore.equals(false)) {

                                Common.currentViaggioAndata.setPrenotazione(null); //CANCELLO LA PRENOTAZIONE DI ANDATA

                                // The return leg is cleaned only after the outbound one succeeded,
                                // never in parallel with it.
                                if(Common.Viaggio_AR.equals(true)) {
                                    pulisciPrenotazioneRitorno();
                                } else {
                                    PagaCarta.this.finish();
                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                                }
                            }

                        }
                    });
                }
            }

        });

    }

    // RITORNO
    private void pulisciPrenotazioneRitorno() {
        Boolean connessione = isOnline.isOnline(this);

        if (connessione) {
            try {
                runPulisciRitorno();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            isOnline.alertNotOnline(this);
    }

    /**
     * Sends the same request as the outbound cleanup, for the return reservation. Unlike it, every
     * outcome ends by clearing Common's return reservation and finishing the screen.
     */
    private void runPulisciRitorno() throws Exception {

        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(PagaCarta.this);
        progress.setMessage(getResources().getString(R.string.pulisco_prenotazione_ritorno_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        RequestBody formBody = new FormBody.Builder()
                .add("id_pren", prenotazione_ritorno.getId_pren())
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_pulisci_prenotazione)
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
                msgToasty = getResources().getString(R.string.errore_nella_pulizia_della_prenotazione);
                // As for a failure the server reports: the message, then the screen closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.info, msgToasty);
                        Common.currentViaggioRitorno.setPrenotazione(null); //CANCELLO LA PRENOTAZIONE DI RITORNO
                        PagaCarta.this.finish();
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                    }
                });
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
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                    } else {
                        // Same 200-only rule as for the outbound leg.
                        if (response.code() == 200) {
                            String responseString = response.body().string();
                            try {
                                JSONObject json = new JSONObject(responseString);

                                if(!(json.getString("esito").equals("OK"))) {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = json.getString("motivo_errore");
                                }
                            } catch (Exception e) {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                        }

                        progress.dismiss();
                        progress = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else {
                                if(tipoToasty.equals("S")) {
                                    Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.success, msgToasty);
                                }
                            }

                            // Runs whatever errore holds, so an error only adds a toast before the
                            // screen closes.
                            Common.currentViaggioRitorno.setPrenotazione(null); //CANCELLO LA PRENOTAZIONE DI RITORNO
                            PagaCarta.this.finish();
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                        }
                    });
                }
            }

        });

    }

    /**
     * Reuses ticket codes through runRiciclaBiglietti when a connection is available.
     */
    private void riciclaBiglietti() {
        Boolean connessione = isOnline.isOnline(this);

        if (connessione) {
            try {
                runRiciclaBiglietti();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The click handler opened the progress dialog; no request will close it.
            progress.dismiss();
            progress = null;
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Sends both reservation ids and the BIGLIETTI extra to the reuse service, then merges the
     * returned tickets into the local box. From there it continues exactly as a successful payment
     * does.
     */
    private void runRiciclaBiglietti() throws Exception {

        errore = false;
        tipoToasty = "";
        msgToasty = "";

        // "0" marks a one-way trip, like the 0 sent by the payment request.
        String id_pren_ritorno = "0";
        if(Common.Viaggio_AR.equals(true)) {
            id_pren_ritorno = prenotazione_ritorno.getId_pren();
        }
        // The fields mirror the payment request, with elle_biglietti in place of a nonce and no
        // user id.
        RequestBody formBody = new FormBody.Builder()
                .add("id_pren_andata", prenotazione.getId_pren())
                .add("id_pren_ritorno", id_pren_ritorno)
                .add("elle_biglietti", biglietti)
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_ricicla_biglietti)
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
                msgToasty = getResources().getString(R.string.errore_nella_verifica_associazione_biglietti);
                // Shown as a failure the server reports.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.info, msgToasty);
                        // This uses Messaggio.alertMessage rather than this class's alertMessage,
                        // so the OK handler that calls tornaIndietro is not attached.
                        Messaggio.alertMessage(PagaCarta.this,getResources().getString(R.string.attenzione_), msgToasty);
                    }
                });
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
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_l_associazione_dei_biglietti);
                    } else {

                        if (response.code() == 200) {
                            String responseString = response.body().string();

                            try {
                                JSONObject json = new JSONObject(responseString);

                                // On OK, the receipt URL and ticket list are read as after a
                                // payment.
                                if (json.getString("esito").equals("OK")) {

                                    url_Pdf = json.getString("url_ricevuta");
                                    JSONArray elleb = json.getJSONArray("biglietti");

                                    for (int i = 0; i < elleb.length(); i++) {

                                        O_Biglietto_Acquistato oggetto = new O_Biglietto_Acquistato();
                                        JSONObject jo = elleb.getJSONObject(i);
                                        oggetto.setId_biglietto(jo.getString("id_biglietto"));
                                        oggetto.setId_gest(jo.getString("id_gest"));
                                        oggetto.setCod_biglietto(jo.getString("cod_biglietto"));
                                        oggetto.setCosto_biglietto(jo.getString("costo_biglietto"));
                                        oggetto.setStato_biglietto(jo.getString("stato_biglietto"));
                                        oggetto.setId_pren(jo.getString("id_pren"));
                                        oggetto.setCod_prov(jo.getString("cod_prov"));
                                        oggetto.setId_vend_abb(jo.getString("id_vend_abb"));
                                        oggetto.setSw_aerop(jo.getString("sw_aerop"));
                                        oggetto.setPnr_biglietto(jo.getString("pnr_biglietto"));
                                        oggetto.setData_emissione_str(jo.getString("data_emissione_str"));
                                        oggetto.setDescr_gest(jo.getString("descr_gest"));
                                        oggetto.setCognome_pren(jo.getString("cognome_pren"));
                                        oggetto.setNome_pren(jo.getString("nome_pren"));
                                        oggetto.setEmail_pren(jo.getString("email_pren"));
                                        oggetto.setCell_pren(jo.getString("cell_pren"));
                                        oggetto.setDescr_utente(jo.getString("descr_utente"));
                                        oggetto.setId_tipout(jo.getString("id_tipout"));
                                        oggetto.setData_pren_str(jo.getString("data_pren_str"));
                                        oggetto.setData_part_str(jo.getString("data_part_str"));
                                        oggetto.setOra_part(jo.getString("ora_part"));
                                        oggetto.setOra_part_str(jo.getString("ora_part_str"));
                                        oggetto.setDescr_fermata_part(jo.getString("descr_fermata_part"));
                                        oggetto.setDescr_fermata_arr(jo.getString("descr_fermata_arr"));

                                        indirizzoMail = oggetto.getEmail_pren();

                                        // Looks the ticket up by id_biglietto in the local box;
                                        // the query runs for saved users too, though only users
                                        // without an account write back.
                                        List<O_Biglietto_Acquistato> elencoBiglietti = bigliettoBox.query().equal(O_Biglietto_Acquistato_.id_biglietto, oggetto.getId_biglietto()).build().find();

                                        // On a match only the first result is updated:
                                        // id_biglietto, cod_biglietto and pnr_biglietto keep their
                                        // stored values, and the other fields are copied from the
                                        // server.
                                        if (elencoBiglietti.size() > 0) {
                                            elencoBiglietti.get(0).setId_gest(oggetto.getId_gest());
                                            elencoBiglietti.get(0).setCosto_biglietto(oggetto.getCosto_biglietto());
                                            elencoBiglietti.get(0).setStato_biglietto(oggetto.getStato_biglietto());
                                            elencoBiglietti.get(0).setId_pren(oggetto.getId_pren());
                                            elencoBiglietti.get(0).setCod_prov(oggetto.getCod_prov());
                                            elencoBiglietti.get(0).setId_vend_abb(oggetto.getId_vend_abb());
                                            elencoBiglietti.get(0).setSw_aerop(oggetto.getSw_aerop());
                                            elencoBiglietti.get(0).setData_emissione_str(oggetto.getData_emissione_str());
                                            elencoBiglietti.get(0).setDescr_gest(oggetto.getDescr_gest());
                                            elencoBiglietti.get(0).setCognome_pren(oggetto.getCognome_pren());
                                            elencoBiglietti.get(0).setNome_pren(oggetto.getNome_pren());
                                            elencoBiglietti.get(0).setEmail_pren(oggetto.getEmail_pren());
                                            elencoBiglietti.get(0).setCell_pren(oggetto.getCell_pren());
                                            elencoBiglietti.get(0).setDescr_utente(oggetto.getDescr_utente());
                                            elencoBiglietti.get(0).setId_tipout(oggetto.getId_tipout());
                                            elencoBiglietti.get(0).setData_pren_str(oggetto.getData_pren_str());
                                            elencoBiglietti.get(0).setData_part_str(oggetto.getData_part_str());
                                            elencoBiglietti.get(0).setOra_part(oggetto.getOra_part());
                                            elencoBiglietti.get(0).setOra_part_str(oggetto.getOra_part_str());
                                            elencoBiglietti.get(0).setDescr_fermata_part(oggetto.getDescr_fermata_part());
                                            elencoBiglietti.get(0).setDescr_fermata_arr(oggetto.getDescr_fermata_arr());

                                            // The whole result list is written back, though only
                                            // its first element was changed.
                                            if(UtenteServizio.equals(false))  // aggiorno elenco biglietti per utenti NON di servizio
                                                bigliettoBox.put(elencoBiglietti);
                                        } else {
                                            if(UtenteServizio.equals(false))  // se NO utente di servizio salvo nei biglietti locali
                                                bigliettoBox.put(oggetto);
                                        }

                                        // The server's object, not the stored one, goes into the
                                        // list that decides the next screen.
                                        Biglietto_A.add(oggetto);            //CARICO SU ARRAYLIST X BIGLIETTI ACQUISTATI
                                    }
                                } else {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = json.getString("motivo_errore");
                                }

                            } catch (Exception e) {
                                // tipoToasty is not set here, so no toast shows; the message
                                // reaches the user only through the alert when no tickets were
                                // read.
                                errore = true;
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }

                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_l_associazione_dei_biglietti);
                        }

                        progress.dismiss();
                        progress = null;
                    }

                    // Reached after either branch, including non-2xx replies, so the outcome is
                    // always shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else {
                                if(tipoToasty.equals("S")) {
                                    Messaggio.toastyMessage(PagaCarta.this, Messaggio.ToastyTipo.success, msgToasty);
                                }
                            }

                            // Same decision as after a payment: any ticket read opens the purchase
                            // screen, and none gives an alert with msgToasty.
                            if(Biglietto_A.size() > 0) {

                                richiesta_sms_email();

                                Intent Biglietto_Acquistato = new Intent(PagaCarta.this, BigliettoAcquistato.class);
                                Biglietto_Acquistato.putExtra("MAIL", indirizzoMail);
                                Biglietto_Acquistato.putExtra("PDF", url_Pdf);
                                startActivity(Biglietto_Acquistato);
                                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

                            } else {

                                // Messaggio.alertMessage is used here too, so OK does not reach
                                // tornaIndietro through this class's handler.
                                Messaggio.alertMessage(PagaCarta.this,getResources().getString(R.string.attenzione_), msgToasty);

                            }

                        }
                    });
                }
            }

        });

    }

    /**
     * Must run before any purchase, because it sets the flags that choose the service, the request
     * fields and whether tickets are stored locally.
     */
    private void leggiUser() {

        UtenteServizio = false;
        // Paper returns null when nothing is stored under "user", which leaves UtenteServizio
        // false.
        user = Paper.book().read("user");

        if (user != null) {
            UtenteServizio = true;
            // sw_paga_cont decides whether this saved user is sent to the card or the cash
            // service.
            paga_contanti = user.getSw_paga_cont();
        }else
            paga_contanti = "";
    }

    /**
     * Non-cancelable alert whose OK leaves through tornaIndietro, so dismissing a payment error
     * also starts the reservation cleanup for every method but ticket codes.
     */
    private void alertMessage(String titolo, String Message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(titolo);
        alert.setMessage(Message);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                tornaIndietro();
            }
        });
        alert.create().show();
    }

    /**
     * Asks the server to send the tickets by SMS and email for the same reservations; its result
     * is only logged.
     */
    private void richiesta_sms_email() {

        // A separate local client with the same 30-second timeout as the payment call.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("id_pren_andata", prenotazione.getId_pren());

        if(Common.Viaggio_AR.equals(true)) {
            params.put("id_pren_ritorno", prenotazione_ritorno.getId_pren());
        } else {
            params.put("id_pren_ritorno", 0);
        }

        // A saved user sends their id in both branches, and users without an account send "0";
        // unlike the payment request, no nonce is sent.
        if(UtenteServizio.equals(true) && (paga_contanti.equals("N"))) {
            params.put("id_utente", user.getId_utente());
        } else {
            if(UtenteServizio.equals(false)) {
                params.put("id_utente", "0");
            } else {
                params.put("id_utente", user.getId_utente());
            }
        }

        String lingua = Lingua.LinguaLocaleImpostata();
        params.put("lingua", lingua);

        client.setTimeout(30000);
        client.post(Config.servizio_richiesta_invio_sms_email, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String risposta = new String(response);
                Log.d("RISPOSTA", risposta);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (errorResponse != null)
                    Log.d("RISPOSTA", new String(errorResponse));

                // Timeouts are told apart only in the log; nothing is shown to the user either
                // way.
                if((e.getMessage() != null) && (e.getMessage().equals("Read timed out"))) {
                    Log.d("RISPOSTA", "timeout");
                } else {
                    Log.d("RISPOSTA", "errore generico");
                }

            }
        });

    }

}
