/*
 * Drives the checkout screen for one ride or a return trip: it shows the legs taken from Common,
 * collects the passenger's details and runs a chain of asynchronous OkHttp requests, each started
 * from the UI-thread callback of the one before. A purchase reserves seats for the outbound leg
 * and then for the return leg. It then goes to the ticket-code screen or the cash screen, or it
 * loads parameters and a client token and pays through the Braintree Drop-in or a web page in a
 * WebView. Cancelling, a failed return reservation or a refusal from the web page calls the
 * cleanup service to release the reserved seats. Every step shares the fields errore, tipoToasty,
 * msgToasty and progress, so only one request chain should be in flight at a time.
 */
package ixtavel.dibepoma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rey.material.widget.CheckBox;
import com.shawnlin.numberpicker.NumberPicker;

import es.dmoral.toasty.Toasty;

import info.hoang8f.widget.FButton;

import io.objectbox.Box;
import io.paperdb.Paper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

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
import ixtavel.dibepoma.oggetti.O_Parametri;
import ixtavel.dibepoma.oggetti.O_Passeggero;
import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.oggetti.O_corsa;
import ixtavel.dibepoma.oggetti.O_prenotazione;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Data;
import ixtavel.dibepoma.utilita.EmailConvalid;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.MobileConvalid;
import ixtavel.dibepoma.utilita.ObjectBox;
import ixtavel.dibepoma.utilita.PutSetClienteStorage;
import ixtavel.dibepoma.utilita.isOnline;
import ixtavel.dibepoma.webpagamenti.CustomWebViewClient;

/**
 * The fields hold both the widgets and the state of the current purchase. Reservations, ids and
 * tokens written by one callback are read by the next step, so each must be set before the step
 * that uses it starts.
 */
public class Dettaglio_Acquisto extends AppCompatActivity {
    private ImageView imageData,
            imagePosti,
            imageORA,
            imageOraArrivo,
            imageOraAndataArrivo,
            imageOraRitornoArrivo;

    private TextView
            textPartenza,
            textOra,
            textArrivo,
            textOraArrivo,
            textData,
            textPosti,
            textPrezzo,
            textCondizioni,
            textPartenzaArrivoAndata,
            textOraAndataArrivo,
            textRitornoArrivoAndata,
            textOraRitornoArrivo;

    private RelativeLayout
            relativeSoloAndata,
            relativeAndataRitorno;


    /**
     * Filter built in onCreate from the black and white colour resources and applied to the date
     * and seat icons; LightingColorFilter multiplies each pixel by the first colour and adds the
     * second.
     */
    private ColorFilter cf;
    private Toolbar toolbar;
    private FButton btnAcquista;
    private Button btnInserisciCodice;
    private EditText
            edtNome,
            edtCognome,
            edtMail,
            edtRipetiMail,
            edtTelefono,
            edtNote;
    private CheckBox chkNewsletter;

    /**
     * Outbound and return rides copied from Common in onCreate. post_ritorno stays null unless
     * Common.Viaggio_AR is true, so every read of it sits behind that flag or behind the
     * return-leg callback.
     */
    private O_corsa
            post = null,
            post_ritorno = null;

    /**
     * Seat count as text, taken from the outbound selection and sent as n_posti for both legs, so
     * the return reservation always asks for the same number of seats as the outbound one.
     */
    private String
            posti = "";

    /**
     * One OkHttp client serves every request. All calls are enqueued, so their callbacks run on
     * OkHttp worker threads and must switch to the UI thread with runOnUiThread before they touch
     * views or start activities.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Non-cancelable dialog created by each run method and dismissed and set to null in that
     * method's callback. There is only one field, so starting a second request while one is
     * pending replaces the reference to the first dialog.
     */
    private ProgressDialog
            progress = null;

    private String
            tipoToasty = "",
            msgToasty = "";

    /**
     * Reservations returned by the seat service for the outbound and return legs. Both are set to
     * null before each purchase, so a non-null value in a callback proves that the reservation it
     * just made succeeded.
     */
    private O_prenotazione
            Prenotazione_A = null,
            Prenotazione_R = null;

    /**
     * Customer type sent as id_tipo_cli. It is read from PutSetClienteStorage in onCreate and,
     * when empty, is set to 1, 2 or 3 by the dialog shown at the end of onCreate.
     */
    private String tipoCliente = "";

    private BraintreeFragment mBraintreeFragment;
    /**
     * Request code passed to startActivityForResult for the Drop-in; onActivityResult ignores
     * results that carry any other code.
     */
    private Integer
            REQUEST_CODE = 100;
    /**
     * View of the buy button, saved by its click handler and later handed to onBraintreeSubmit;
     * the ticket-code button never sets it.
     */
    private View view = null;

    /**
     * Bottom sheet holding the prefix picker. init_modal_bottomsheet builds it once in onCreate,
     * before btnPrefisso can open it, and the sheet is hidden rather than dismissed so it can be
     * shown again.
     */
    private BottomSheetDialog dialog;
    private AppCompatButton btnPrefisso,
            btnAnnulla,
            btnOk;
    /**
     * True when the purchase started from btnAcquista (card, cash or web payment) and false when
     * it started from btnInserisciCodice (ticket code); both reservation callbacks branch on it.
     */
    private Boolean Carta = false;
    /**
     * Set to true by a callback when the request fails, the server answers with something other
     * than OK, or the JSON cannot be read. The next step of a chain runs only while it is still
     * false.
     */
    private Boolean errore = false;
    /**
     * Id sent to the parameters and client-token services: the outbound ride's id_gest, or, for a
     * return trip whose two legs carry different id_gest values, the shared id from
     * Common.parametri.
     */
    private String id_gest_corsa = "";

    /**
     * Passenger details saved to and read from Paper under the key passeggero, used to prefill the
     * form when no service user has been verified.
     */
    private O_Passeggero passeggero = null;
    private O_User user = null;

    /**
     * True only after runUser gets esito OK for the stored user. It decides whether the passenger
     * is saved, which payment branch the reservation callbacks take, and whether tickets go into
     * the local ObjectBox store.
     */
    private Boolean UtenteServizio = false;
    /**
     * Value of sw_paga_cont from the login reply. S relabels the buy button for cash; N sends a
     * verified user to card payment; any other value on a verified user takes the cash branch in
     * the reservation callbacks.
     */
    private String paga_contanti = "";
    /**
     * User id from the login reply, sent to the parameters service; it stays 0 when no user is
     * verified, because runUser resets it before each check.
     */
    private String id_utente = "0";

    /**
     * Last prefix confirmed in the bottom sheet. Requests and the saved passenger read the prefix
     * from btnPrefisso's text, which the OK button sets to the same value.
     */
    private String Prefisso = "";

    /**
     * Token for the Drop-in, taken from the suppl_info key of the client-token reply;
     * onBraintreeSubmit reads it.
     */
    private String clientToken = "";
    /**
     * Total price with a dot as the decimal separator, computed in onCreate and passed to the
     * Drop-in request as the amount.
     */
    private String amount = "";

    /**
     * Receipt URL taken from url_ricevuta in the ticket list reply; it is passed as the PDF extra
     * to BigliettoAcquistato, together with indirizzoMail as the MAIL extra.
     */
    private String url_Pdf = "";
    private String indirizzoMail = "";

    /**
     * Tickets parsed from the last ticket list reply; aggiornaBiglietti creates a new empty list
     * before each request, so the list never mixes two replies.
     */
    private ArrayList<O_Biglietto_Acquistato>
            Biglietto_A = null;
    /**
     * ObjectBox box for bought tickets, opened by avvioBoxStore at the start of aggiornaBiglietti;
     * only tickets of users who are not service users are put into it.
     */
    private Box<O_Biglietto_Acquistato> bigliettoBox;

    /**
     * Starts true. The web page's JavaScript handler sets it false on a refusal or a KO message.
     * While it is false the buy button reopens the page with the same ids instead of reserving
     * again, and leaving the screen releases the reserved seats first.
     */
    private Boolean nuovaPrenotazione = true;
    /**
     * Reservation ids and page token used to build the payment page URL. idRitorno is 0 for a
     * one-way trip; cToken is the raw token reply with its double quotes removed.
     */
    private String idAndata = "";
    private String idRitorno = "0";
    private String cToken = "";

    /**
     * Builds the screen in a fixed order: Paper must be initialised before leggiUser reads from
     * it, and the bottom sheet must exist before btnPrefisso can be tapped. It reads the chosen
     * rides from Common, fills the summary, computes the price and wires every button, then asks
     * for the customer type if none is stored. Last, it starts the user check, which is
     * asynchronous and may fill the form later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_acquisto);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.dettaglio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Messaggio is configured before any toast can appear, since the first messages may come
        // from the user check started at the end of this method.
        Messaggio.configToasty(this);

        // Paper must be initialised before the read in leggiUser and the write in
        // scriviPasseggero.
        Paper.init(this);

        // The prefix sheet is built here so that dialog is never null when btnPrefisso is tapped.
        init_modal_bottomsheet();

        // Recupera le corse selezionate
        post = Common.currentViaggioAndata.getCorsa();
        // The seat count belongs to the outbound selection; the return selection only supplies its
        // ride.
        posti = Common.currentViaggioAndata.getPosti();
        // Common.Viaggio_AR marks a return trip; when it is not true currentViaggioRitorno is
        // never read and post_ritorno stays null.
        if (Common.Viaggio_AR.equals(true)) {
            post_ritorno = Common.currentViaggioRitorno.getCorsa();
        }

        // getColor(int) on Resources is the older call that takes no theme; it returns the
        // resolved colour of the resource.
        cf = new LightingColorFilter(getResources().getColor(R.color.nero),
                getResources().getColor(R.color.bianco));

        // An empty value here triggers the customer-type dialog at the end of onCreate.
        tipoCliente = PutSetClienteStorage.leggiCliente(this);

        relativeSoloAndata = findViewById(R.id.relativeSoloAndata);
        relativeAndataRitorno = findViewById(R.id.relativeAndataRitorno);

        imageData = findViewById(R.id.imageData);
        imagePosti = findViewById(R.id.imagePosti);

        imageData.setColorFilter(cf);
        imagePosti.setColorFilter(cf);

        textPartenza = findViewById(R.id.textPartenza);
        textOra = findViewById(R.id.textOra);
        textArrivo = findViewById(R.id.textArrivo);
        textOraArrivo = findViewById(R.id.textOraArrivo);
        textData = findViewById(R.id.textData);
        textPosti = findViewById(R.id.textPosti);
        textPrezzo = findViewById(R.id.textPrezzo);
        textCondizioni = findViewById(R.id.textCondizioni);
        textPartenzaArrivoAndata = findViewById(R.id.textPartenzaArrivoAndata);
        textOraAndataArrivo = findViewById(R.id.textOraAndataArrivo);
        textRitornoArrivoAndata = findViewById(R.id.textRitornoArrivoAndata);
        textOraRitornoArrivo = findViewById(R.id.textOraRitornoArrivo);

        TextView textDescrizione = findViewById(R.id.textDescrizione);
        TextView textDescrizione2 = findViewById(R.id.textDescrizione2);
        TextView textInfoTelefono = findViewById(R.id.textInfoTelefono);

        btnPrefisso = findViewById(R.id.btnPrefisso);

        // The one-way layout uses the outbound ride's stops and times; the date and seat count are
        // shown in both layouts.
        textPartenza.setText(post.getDescr_fermata_partenza());
        textOra.setText(post.getOra_part_str());
        textArrivo.setText(post.getDescr_fermata_arrivo());
        textOraArrivo.setText(post.getOra_arr_str());
        textData.setText(post.getData_part_str());
        textPosti.setText(posti);

        // The ride price is parsed as a double and doubled for a return trip, so both legs are
        // charged at the outbound price: 12.50 becomes 25.0. DecimalFormat with the pattern 0.00
        // then always gives two decimals, using the device locale's separator, so the text can
        // read 25,00. A price that is not a number throws NumberFormatException and onCreate
        // stops.
        double dMoney = Double.parseDouble(post.getCosto_biglietto());
        if (Common.Viaggio_AR.equals(true)) {
            dMoney = dMoney * 2;
        }
        String finalPrice = new DecimalFormat("0.00").format(dMoney);
        textPrezzo.setText(finalPrice+" \u20ac");
        // The Drop-in amount needs a dot, so a comma from the formatter is replaced: 25,00 becomes
        // 25.00, while 25.00 is left as it is.
        amount = finalPrice.replace(",",".");

        // The return-trip layout shows each leg as departure - arrival and start - end; exactly
        // one of the two relative layouts is visible.
        textPartenzaArrivoAndata.setText(post.getDescr_fermata_partenza()+" - "+post.getDescr_fermata_arrivo());
        textOraAndataArrivo.setText(post.getOra_part_str()+" - "+post.getOra_arr_str());
        if (Common.Viaggio_AR.equals(true)) {
            // INVISIBLE keeps the hidden layout's space in the screen; the two layouts are shown
            // and hidden in opposite pairs.
            relativeSoloAndata.setVisibility(View.INVISIBLE);
            relativeAndataRitorno.setVisibility(View.VISIBLE);
            textRitornoArrivoAndata.setText(post_ritorno.getDescr_fermata_partenza()+" - "+post_ritorno.getDescr_fermata_arrivo());
            textOraRitornoArrivo.setText(post_ritorno.getOra_part_str()+" - "+post_ritorno.getOra_arr_str());
        } else {
            relativeSoloAndata.setVisibility(View.VISIBLE);
            relativeAndataRitorno.setVisibility(View.INVISIBLE);
        }

        edtNome = findViewById(R.id.edtNome);
        edtCognome = findViewById(R.id.edtCognome);
        edtMail = findViewById(R.id.edtMail);
        edtRipetiMail = findViewById(R.id.edtRipetiMail);
        edtTelefono = findViewById(R.id.edtTelefono);
        edtNote = findViewById(R.id.edtNote);
        // Clearing the transformation method shows the phone digits as typed, with no
        // transformation applied to the text.
        edtTelefono.setTransformationMethod(null);

        chkNewsletter = findViewById(R.id.chkNewsletter);
        btnAcquista = findViewById(R.id.btnAcquista);
        btnInserisciCodice = findViewById(R.id.btnInserisciCodice);

        btnAcquista.setCornerRadius(30);

        // setLetterSpacing exists only from API 21, hence the version check; older devices keep
        // the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textDescrizione.setLetterSpacing(0.09f);
            textDescrizione2.setLetterSpacing(0.09f);
            textInfoTelefono.setLetterSpacing(0.09f);
        }

        // Rendi la scritta sottolineata
        textCondizioni.setPaintFlags(textCondizioni.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The conditions text opens CondizioniUtilizzo and slides it in from the right, the same
        // animation used for every forward screen here.
        textCondizioni.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Dettaglio_Acquisto.this, CondizioniUtilizzo.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }
                }
        );

        // After validation, a reservation still held from a refused web payment (nuovaPrenotazione
        // false) is reopened in the web page with the saved ids and cToken. Otherwise the
        // passenger is saved for non-service users and a new card-type purchase starts by
        // reserving the outbound seats.
        btnAcquista.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (verificaDatiCorretti().equals(true)) {

                            // On this branch no new reservation is made and Prenotazione_A and
                            // Prenotazione_R keep their earlier values, which aggiornaBiglietti
                            // later copies into Common.
                            if (nuovaPrenotazione.equals(false)) {
                                initWebView(idAndata,idRitorno);
                                // setWebContentsDebuggingEnabled exists only from API 19, so it is
                                // version-guarded like the same call in runTokenWeb.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    WebView.setWebContentsDebuggingEnabled(true);
                                }
                            } else {
                                // A verified service user's details are not written to Paper, so
                                // the saved passenger only ever reflects non-service purchases.
                                if (UtenteServizio.equals(false)) {
                                    // Scrive il passeggero corrente
                                    scriviPasseggero();
                                }
                                // Both reservations are cleared so that the callbacks can tell a
                                // new successful reservation from a leftover one.
                                Carta = true;
                                Prenotazione_A = null;
                                Prenotazione_R = null;
                                // The clicked view is kept for onBraintreeSubmit, which runs much
                                // later from the client-token callback.
                                view = v;
                                acquista_riserva_posti();
                            }
                        }
                    }
                }
        );

        // Same checks and reservation as the buy button, but with Carta false the reservation
        // callbacks lead to RiscattaBiglietto instead of payment; this button does not look at
        // nuovaPrenotazione.
        btnInserisciCodice.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (verificaDatiCorretti().equals(true)) {

                            if (UtenteServizio.equals(false)) {
                                // Scrive il passeggero corrente
                                scriviPasseggero();
                            }

                            Carta = false;
                            Prenotazione_A = null;
                            Prenotazione_R = null;
                            acquista_riserva_posti();
                        }
                    }
                }
        );

        // A tap hides the soft keyboard; whether the box is ticked is only read by
        // verificaDatiCorretti, which blocks the purchase while it is unticked.
        chkNewsletter.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The window token of the decor view's root is used so the keyboard closes
                        // whichever field had focus.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                    }
                }
        );

        // Opens the bottom sheet built in init_modal_bottomsheet; the chosen prefix comes back
        // through its OK button.
        btnPrefisso.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.show();
                    }
                }
        );

        // With no stored customer type the user must choose one. The dialog cannot be cancelled,
        // and each button stores its value through PutSetClienteStorage so the question is not
        // asked again once a value is stored.
        if (tipoCliente.equals("")) {
            // Seleziona il cliente
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.seleziona_);
            builder.setMessage(R.string.di_chi_sei_cliente_);
            builder.setCancelable(false);
            // The neutral, negative and positive buttons set tipoCliente to 1, 2 and 3 in that
            // order; only the positive button's text comes from a string resource.
            builder.setNeutralButton("Di.Be", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    tipoCliente = "1";
                    PutSetClienteStorage.scriviCliente(Dettaglio_Acquisto.this,tipoCliente);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Poma", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    tipoCliente = "2";
                    PutSetClienteStorage.scriviCliente(Dettaglio_Acquisto.this,tipoCliente);
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(R.string.nuovo_cliente, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    tipoCliente = "3";
                    PutSetClienteStorage.scriviCliente(Dettaglio_Acquisto.this,tipoCliente);
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        // The user check runs while the customer-type dialog may still be open; the two do not
        // depend on each other.
        leggiUser();
    }

    /**
     * The toolbar up arrow goes through tornaIndietro, like the back key, so that leaving the
     * screen can release held seats.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is consumed here; every other key returns false without calling the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    /**
     * When a reservation is still held after a refused web payment, the seats are released first,
     * and the cleanup callbacks finish the activity once the server answers. If the outbound
     * cleanup reports an error the activity stays open. Otherwise the activity finishes at once.
     */
    private void tornaIndietro(){
        if (nuovaPrenotazione.equals(false)) {
            pulisciPrenotazioneAndata();
        } else {
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, showing one message for it: name,
     * surname, e-mail present and valid for EmailConvalid, phone present and valid for
     * MobileConvalid, then the ticked box. Returns true only when every check passes.
     */
    private Boolean verificaDatiCorretti(){
        Boolean isValid = false;
        if (edtNome.getText().toString().equals("")){
            Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_il_nome_));
        } else if (edtCognome.getText().toString().equals("")){
            Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_il_cognome_));
        } else if (edtMail.getText().toString().equals("")){
            Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_la_e_mail_));
        } else if (!new EmailConvalid().controllo(edtMail.getText().toString())){
            Toasty.info(this, getResources().getString(R.string.inserire_una_e_mail_valida_), Toast.LENGTH_LONG, true).show();
        } else if (edtTelefono.getText().toString().equals("")){
            Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_il_telefono_));
        } else if (!MobileConvalid.isValidMobile(edtTelefono.getText().toString())){
            Messaggio.alertMessage(this, getResources().getString(R.string.attenzione_),getResources().getString(R.string.il_numero_di_telefono_non_e_formalmente_corretto));
        } else if (!chkNewsletter.isChecked()){
            Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.accettare_le_condizioni_d_acquisto));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Every network step uses this wrapper: offline shows the isOnline alert and nothing is sent,
     * and an exception thrown while the request is built is only printed, with no message to the
     * user.
     */
    private void acquista_riserva_posti() {
        if (isOnline.isOnline(this)) {
            try {
                runRiservaPosti();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Posts the outbound leg and the form to the seat service. On esito OK the reply becomes
     * Prenotazione_A, and the UI callback then picks the next step from Viaggio_AR, Carta,
     * UtenteServizio and paga_contanti.
     */
    private void runRiservaPosti() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        // The dialog blocks the screen until the callback dismisses it, which stops a second tap
        // on the buttons while the request is pending.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.attendere_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // cli_cell joins the trimmed prefix text and the trimmed phone, so +39 and 123456 give
        // +39123456; data_partenza is the ride date converted by Data.riportaDataPerServer.
        RequestBody formBody = new FormBody.Builder()
                .add("id_corsa", post.getId_corsa())
                .add("data_partenza", Data.riportaDataPerServer (post.getData_part_str()))
                .add("id_ferm_part", post.getId_fermata_partenza())
                .add("id_ferm_arr", post.getId_fermata_arrivo())
                .add("n_posti", this.posti)
                .add("cli_nome", edtNome.getText().toString())
                .add("cli_cognome", edtCognome.getText().toString())
                .add("cli_email", edtMail.getText().toString())
                .add("cli_cell", btnPrefisso.getText().toString().trim()+edtTelefono.getText().toString().trim())
                .add("id_tipo_cli", tipoCliente)
                .add("note_pren", edtNote.getText().toString())
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        // The return leg posts to this same service URL; only the ride fields differ.
        Request request = new Request.Builder()
                .url(Config.servizio_acquista_corsa_riserva_posti)
                .post(formBody)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every UI step below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            // On a network failure no reservation exists, so nothing needs releasing and only the
            // alert follows.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nel_servizio_riserva_posti_riprova_piu_tardi);
                // Shown as a failure the server reports.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Messaggio.alertMessage(Dettaglio_Acquisto.this, getResources().getString(R.string.attenzione_), msgToasty);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body when the callback code ends; the Runnable
                // posted below reads only fields, not the response, so it can run after the close.
                try (ResponseBody responseBody = response.body()) {
                    // A status outside 2xx reads and discards the body and reports a generic
                    // failure. The dialog is dismissed inside this branch because the dismiss
                    // further down belongs to the else branch.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_l_acquisto_dei_posti);
                    } else {
                        // Only status 200 is parsed; any other 2xx code is reported as a failure.
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            try {
                                // The reply must contain esito. On OK its six fields describe the
                                // reservation; otherwise motivo_errore holds the server's text,
                                // shown in the alert. A missing key throws JSONException.
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                String esito = jsonObj.getString("esito");
                                if (esito.equals("OK")){
                                    Prenotazione_A = new O_prenotazione();
                                    Prenotazione_A.setSuppl_info(jsonObj.getString("suppl_info"));
                                    Prenotazione_A.setId_pren(jsonObj.getString("id_pren"));
                                    Prenotazione_A.setCosto_totale(jsonObj.getString("costo_totale"));
                                    Prenotazione_A.setSw_aerop(jsonObj.getString("sw_aerop"));
                                    Prenotazione_A.setNum_posti(jsonObj.getString("num_posti"));
                                    Prenotazione_A.setBiglietti(jsonObj.getString("biglietti"));
                                } else {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jsonObj.getString("motivo_errore");
                                }
                            } catch (Exception e) {
                                errore = true;
                                tipoToasty = "I";
                                // The exception message itself becomes the alert text, so a JSON
                                // error appears to the user as the parser's wording.
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_l_acquisto_dei_posti);
                        }
                        // Reached for every 2xx reply, whatever the parse result, so the dialog is
                        // always closed before the UI callback runs.
                        progress.dismiss();
                        progress = null;
                    }
                    // Runs after every reply, successful or not: the message is shown first, then
                    // Prenotazione_A decides whether to go on, so a failed reservation simply ends
                    // here.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.alertMessage(Dettaglio_Acquisto.this, getResources().getString(R.string.attenzione_), msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // Prenotazione_A was set to null before the request, so only a reply
                            // that reached the OK branch gets past this check.
                            if (Prenotazione_A != null) {
                                // One-way trip: card purchases by a service user with
                                // paga_contanti N, or by a user who is not a service user, go to
                                // leggiParametri with the outbound id_gest. A service user with
                                // any other paga_contanti value goes straight to PagaCarta as a
                                // cash payment. The ticket-code path goes to RiscattaBiglietto. A
                                // return trip first reserves the second leg.
                                if (Common.Viaggio_AR.equals(false)){
                                    // Navigo solo in andata
                                    // "Carta" indica se il pagamento è con carta o con codice biglietto
                                    if (Carta.equals(true)) {
                                        // The order of the tests matters: the last else is only
                                        // reached by a verified service user whose paga_contanti
                                        // is not N, including S and the empty value.
                                        if (UtenteServizio.equals(true) && paga_contanti.equals("N")){
                                            id_gest_corsa = post.getId_gest();
                                            leggiParametri();
                                        } else if (UtenteServizio.equals(false)){
                                            // Utente esterno al servizio
                                            id_gest_corsa = post.getId_gest();
                                            leggiParametri();
                                        } else {
                                            // Utente del servizio che paga in contanti
                                            String emailInserita = edtMail.getText().toString();
                                            // PagaCarta reads the booking from
                                            // Common.currentViaggioAndata, so every field is set
                                            // before the activity starts. Nonce and last digits
                                            // are empty because no Drop-in result exists on this
                                            // path.
                                            Common.currentViaggioAndata.setPrenotazione(Prenotazione_A);
                                            Common.currentViaggioAndata.setNonce("");
                                            Common.currentViaggioAndata.setUltiminumeri("");
                                            Common.currentViaggioAndata.setTypelabel(getResources().getString(R.string.paga_in_contanti));
                                            Common.currentViaggioAndata.setEmail(emailInserita);
                                            Common.currentViaggioAndata.setNumBiglietti(posti);

                                            // The empty BIGLIETTI extra is passed the same way on
                                            // every path that opens PagaCarta.
                                            Intent intent = new Intent(Dettaglio_Acquisto.this, PagaCarta.class);
                                            intent.putExtra("BIGLIETTI", "");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                                        }
                                    } else {
                                        // CODICE BIGLIETTO => Riscatta con codice
                                        String emailInserita = edtMail.getText().toString();
                                        // RiscattaBiglietto also reads the booking from Common, so
                                        // the reservation, label, e-mail and seat count are stored
                                        // before it starts.
                                        Common.currentViaggioAndata.setPrenotazione(Prenotazione_A);
                                        Common.currentViaggioAndata.setNonce("");
                                        Common.currentViaggioAndata.setUltiminumeri("");
                                        Common.currentViaggioAndata.setTypelabel(getResources().getString(R.string.codice_biglietto_m));
                                        Common.currentViaggioAndata.setEmail(emailInserita);
                                        Common.currentViaggioAndata.setNumBiglietti(posti);

                                        // This activity is not finished, so returning from the
                                        // next screen comes back here with the reservation still
                                        // set.
                                        Intent intent = new Intent(Dettaglio_Acquisto.this, RiscattaBiglietto.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                                    }
                                } else {
                                    // PRENOTA PER IL RITORNO
                                    acquista_riserva_posti_ritorno();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same wrapper as acquista_riserva_posti, used only from the outbound callback once
     * Prenotazione_A is set.
     */
    private void acquista_riserva_posti_ritorno() {
        if (isOnline.isOnline(this)) {
            try {
                runRiservaPostiRitorno();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Builds the same request as runRiservaPosti but from post_ritorno; it runs only after
     * Prenotazione_A is set, and its result goes into Prenotazione_R.
     */
    private void runRiservaPostiRitorno() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.attendere_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // The passenger fields are read again from the form, so an edit made while the outbound
        // request was pending would reach only the return reservation.
        RequestBody formBody = new FormBody.Builder()
                .add("id_corsa", post_ritorno.getId_corsa())
                .add("data_partenza", Data.riportaDataPerServer (post_ritorno.getData_part_str()))
                .add("id_ferm_part", post_ritorno.getId_fermata_partenza())
                .add("id_ferm_arr", post_ritorno.getId_fermata_arrivo())
                .add("n_posti", this.posti)
                .add("cli_nome", edtNome.getText().toString())
                .add("cli_cognome", edtCognome.getText().toString())
                .add("cli_email", edtMail.getText().toString())
                .add("cli_cell", btnPrefisso.getText().toString().trim()+edtTelefono.getText().toString().trim())
                .add("id_tipo_cli", tipoCliente)
                .add("note_pren", edtNote.getText().toString())
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_acquista_corsa_riserva_posti)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // Unlike the outbound failure, a reservation already exists here, so the UI step below
            // releases it after the alert.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nel_servizio_riserva_posti_riprova_piu_tardi);
                // Shown as a failure the server reports; the outbound seats are released.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Messaggio.alertMessage(Dettaglio_Acquisto.this, getResources().getString(R.string.attenzione_), msgToasty);
                        pulisciPrenotazioneAndata();
                    }
                });
            }

            // Parsing and status handling mirror runRiservaPosti; the difference is what the UI
            // callback does with a missing Prenotazione_R.
            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_l_acquisto_dei_posti);
                    } else {
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            try {
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                String esito = jsonObj.getString("esito");
                                // On OK the reply fills Prenotazione_R with the same six keys the
                                // outbound reservation uses.
                                if (esito.equals("OK")){
                                    Prenotazione_R = new O_prenotazione();
                                    Prenotazione_R.setSuppl_info(jsonObj.getString("suppl_info"));
                                    Prenotazione_R.setId_pren(jsonObj.getString("id_pren"));
                                    Prenotazione_R.setCosto_totale(jsonObj.getString("costo_totale"));
                                    Prenotazione_R.setSw_aerop(jsonObj.getString("sw_aerop"));
                                    Prenotazione_R.setNum_posti(jsonObj.getString("num_posti"));
                                    Prenotazione_R.setBiglietti(jsonObj.getString("biglietti"));
                                } else {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jsonObj.getString("motivo_errore");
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
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_l_acquisto_dei_posti);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    // The message is shown before any navigation or cleanup, whatever the outcome.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.alertMessage(Dettaglio_Acquisto.this, getResources().getString(R.string.attenzione_), msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // With both reservations in hand the flow continues as in the one-way
                            // case, but both Common bookings are filled before the next screen
                            // opens.
                            if (Prenotazione_R != null) {
                                String emailInserita = edtMail.getText().toString();
                                // The e-mail above is read once and reused for both bookings on
                                // the cash and code paths.
                                if (Carta.equals(true)) {
                                    // "Carta" indica se il pagamento è con carta o con codice biglietto
                                    if (UtenteServizio.equals(true) && paga_contanti.equals("N")){
                                        // Utente del servizio che NON può pagare in contanti
                                        if (post.getId_gest().equals(post_ritorno.getId_gest())) {
                                            // When both legs share one id_gest it is used as it
                                            // is; when they differ the shared id comes from
                                            // Common.parametri, which must already hold a value
                                            // here, since run_parametri only runs after this
                                            // choice. For example, legs with id_gest 5 and 5 use
                                            // 5, while legs with 5 and 7 use the shared id.
                                            id_gest_corsa = post.getId_gest();
                                        } else {
                                            // E' diverso: usa quello di default
                                            id_gest_corsa = Common.parametri.getId_pag_gest_unico();
                                        }
                                        leggiParametri();
                                    } else if (UtenteServizio.equals(false)){
                                        // Utente esterno al servizio
                                        if (post.getId_gest().equals(post_ritorno.getId_gest())) {
                                            id_gest_corsa = post.getId_gest();
                                        } else {
                                            // E' diverso: usa quello di default
                                            id_gest_corsa = Common.parametri.getId_pag_gest_unico();
                                        }
                                        leggiParametri();
                                    } else {
                                        // Utente del servizio che paga in contanti
                                        Common.currentViaggioAndata.setPrenotazione(Prenotazione_A);
                                        // The outbound booking gets the same cash-payment fields
                                        // as in the one-way branch.
                                        Common.currentViaggioAndata.setNonce("");
                                        Common.currentViaggioAndata.setUltiminumeri("");
                                        Common.currentViaggioAndata.setTypelabel(getResources().getString(R.string.paga_in_contanti));
                                        Common.currentViaggioAndata.setEmail(emailInserita);
                                        Common.currentViaggioAndata.setNumBiglietti(posti);
                                        // This test repeats the condition that led to the return
                                        // reservation, so the return booking is filled with the
                                        // same fields.
                                        if (Common.Viaggio_AR.equals(true)) {
                                            Common.currentViaggioRitorno.setPrenotazione(Prenotazione_R);
                                            Common.currentViaggioRitorno.setNonce("");
                                            Common.currentViaggioRitorno.setUltiminumeri("");
                                            Common.currentViaggioRitorno.setTypelabel(getResources().getString(R.string.paga_in_contanti));
                                            Common.currentViaggioRitorno.setEmail(emailInserita);
                                            Common.currentViaggioRitorno.setNumBiglietti(posti);
                                        }

                                        // PagaCarta then finds both bookings in Common.
                                        Intent intent = new Intent(Dettaglio_Acquisto.this, PagaCarta.class);
                                        intent.putExtra("BIGLIETTI", "");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                                    }
                                } else {
                                // CODICE BIGLIETTO => Riscatta con codice
                                    Common.currentViaggioAndata.setPrenotazione(Prenotazione_A);
                                    Common.currentViaggioAndata.setNonce("");
                                    Common.currentViaggioAndata.setUltiminumeri("");
                                    Common.currentViaggioAndata.setTypelabel(getResources().getString(R.string.codice_biglietto_m));
                                    Common.currentViaggioAndata.setEmail(emailInserita);
                                    Common.currentViaggioAndata.setNumBiglietti(posti);
                                // The return booking gets the same ticket-code fields as the
                                // outbound one before RiscattaBiglietto opens.
                                if (Common.Viaggio_AR.equals(true)) {
                                    Common.currentViaggioRitorno.setPrenotazione(Prenotazione_R);
                                    Common.currentViaggioRitorno.setNonce("");
                                    Common.currentViaggioRitorno.setUltiminumeri("");
                                    Common.currentViaggioRitorno.setTypelabel(getResources().getString(R.string.codice_biglietto_m));
                                    Common.currentViaggioRitorno.setEmail(emailInserita);
                                    Common.currentViaggioRitorno.setNumBiglietti(posti);
                                }

                                    // The ticket-code screen receives no extras; everything it
                                    // needs has been stored in Common above.
                                    Intent intent = new Intent(Dettaglio_Acquisto.this, RiscattaBiglietto.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                                }
                            } else {
                                // Il ritorno non e' prenotato: libera i posti dell'andata
                                pulisciPrenotazioneAndata();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the Drop-in with the token from runToken and the amount from onCreate and asks for
     * 3-D Secure verification. The result comes back to onActivityResult under REQUEST_CODE; the v
     * argument is not read.
     */
    public void onBraintreeSubmit(View v) {
        startActivityForResult(new DropInRequest()
                .clientToken(clientToken)
                .amount(amount)
                .requestThreeDSecureVerification(true)
                .getIntent(this), REQUEST_CODE);
    }

    /**
     * On success the nonce and payment details are copied into the Common bookings and PagaCarta
     * takes over. On cancel or error the reserved seats are released, and the error is appended to
     * the toast text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code fall through here untouched.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The Drop-in result carries the nonce of the chosen payment method; only fixed
                // markers and the method's class name are logged.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                Log.d("RISULTATO2", "nonce ricevuto");
                Log.d("RISULTATO3",result.getPaymentMethodType().getCanonicalName());

                // The same nonce is stored for both legs, so one Drop-in session covers the whole
                // round-trip amount.
                String nonce = result.getPaymentMethodNonce().getNonce();
                String numeroCarta = "";
                String tipoCarta;

                // Any type label other than PAYPAL, compared in upper case, is treated as a card:
                // the nonce is cast to CardNonce for its last two digits and label. For the other
                // case numeroCarta stays empty and only the label is kept.
                if (! result.getPaymentMethodNonce().getTypeLabel().toUpperCase().equals("PAYPAL")){
                    numeroCarta = ((CardNonce) result.getPaymentMethodNonce()).getLastTwo();
                    tipoCarta = ((CardNonce) result.getPaymentMethodNonce()).getTypeLabel();
                } else {
                    tipoCarta = ((PayPalAccountNonce) result.getPaymentMethodNonce()).getTypeLabel();
                }

                // The e-mail is read from the form at this point, after the Drop-in closes.
                String emailInserita = edtMail.getText().toString();
                Common.currentViaggioAndata.setPrenotazione(Prenotazione_A);
                Common.currentViaggioAndata.setNonce(nonce);
                Common.currentViaggioAndata.setUltiminumeri(numeroCarta);
                Common.currentViaggioAndata.setTypelabel(tipoCarta);
                Common.currentViaggioAndata.setEmail(emailInserita);
                Common.currentViaggioAndata.setNumBiglietti(posti);
                // The return booking gets the same payment data as the outbound one; on a one-way
                // trip it is left untouched.
                if (Common.Viaggio_AR.equals(true)) {
                    Common.currentViaggioRitorno.setPrenotazione(Prenotazione_R);
                    Common.currentViaggioRitorno.setNonce(nonce);
                    Common.currentViaggioRitorno.setUltiminumeri(numeroCarta);
                    Common.currentViaggioRitorno.setTypelabel(tipoCarta);
                    Common.currentViaggioRitorno.setEmail(emailInserita);
                    Common.currentViaggioRitorno.setNumBiglietti(posti);
                }

                // This activity stays on the back stack behind PagaCarta.
                Intent intent = new Intent(Dettaglio_Acquisto.this, PagaCarta.class);
                intent.putExtra("BIGLIETTI", "");
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user cancelled
                pulisciPrenotazioneAndata();
            } else {
                // Errore del pagamento: annulla la prenotazione e mostra l'errore
                Exception error = (Exception) data.getSerializableExtra(DropInActivity.EXTRA_ERROR);

                // The seats are released before the error toast is shown; cleanup runs
                // asynchronously, so its own messages may follow the toast.
                pulisciPrenotazioneAndata();
                // The error object is joined to the text with string concatenation, so it prints
                // through its toString, or as null when the extra is missing.
                Messaggio.toastyMessage(this, Messaggio.ToastyTipo.error,getResources().getString(R.string.si_e_verificato_un_errore_con_la_carta_selezionata)+"\n"+error);
            }
        }
    }

    /**
     * Entry point for releasing reserved seats: the outbound reservation is cleaned first, and
     * when that succeeds and a return reservation exists, the return reservation is cleaned next.
     */
    private void pulisciPrenotazioneAndata() {
        if (isOnline.isOnline(this)) {
            try {
                runPulisciAndata();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Sends Prenotazione_A's id_pren to the cleanup service. Prenotazione_A must be set, because
     * its id is read while the form is built.
     */
    private void runPulisciAndata() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        // The dialog text names the outbound cleanup, so the user sees which of the two cleanups
        // is running.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.pulisco_prenotazione_andata_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // Only the reservation id and the language are sent; the cleanup service needs no
        // passenger data.
        RequestBody formBody = new FormBody.Builder()
                .add("id_pren", Prenotazione_A.getId_pren())
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_pulisci_prenotazione)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // A network failure only shows a toast through Messaggio.toastyMessageUi; the activity
            // does not finish and the return reservation, if any, is left as it is.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_pulizia_della_prenotazione);
                Messaggio.toastyMessageUi(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            // Only the esito of the reply is checked; an OK reply carries no other data that is
            // used.
            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                    } else {
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            try {
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                String esito = jsonObj.getString("esito");
                                // Anything other than OK is an error, and motivo_errore becomes
                                // the toast text.
                                if (!esito.equals("OK")){
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jsonObj.getString("motivo_errore");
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
                    // Cleanup messages are info toasts, not alerts, unlike the reservation
                    // messages.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // Only a successful cleanup goes on. With a return reservation it
                            // chains to the return cleanup, which finishes the activity itself;
                            // otherwise it finishes here when leaving after a refused web payment.
                            // During a new purchase the user stays on this screen.
                            if (errore.equals(false)) {
                                if (Common.Viaggio_AR.equals(true) && Prenotazione_R != null) {
                                    // Cancella anche la prenotazione di ritorno
                                    pulisciPrenotazioneRitorno();
                                } else {
                                    // nuovaPrenotazione is true when cleanup follows a cancelled
                                    // Drop-in, a payment error or a failed return reservation, so
                                    // in those cases the screen stays open.
                                    if (nuovaPrenotazione.equals(false)) {
                                        finish();
                                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reached only from the outbound cleanup callback, after the outbound reservation was
     * released.
     */
    private void pulisciPrenotazioneRitorno() {
        if (isOnline.isOnline(this)) {
            try {
                runPulisciRitorno();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Same cleanup request for Prenotazione_R's id. Unlike the outbound cleanup, it finishes the
     * activity after failures as well as successes whenever nuovaPrenotazione is false.
     */
    private void runPulisciRitorno() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.pulisco_prenotazione_ritorno_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        RequestBody formBody = new FormBody.Builder()
                .add("id_pren", Prenotazione_R.getId_pren())
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_pulisci_prenotazione)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // Even after a network failure the screen closes if it was leaving after a refused web
            // payment; the toast is shown first.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_pulizia_della_prenotazione);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                        if (nuovaPrenotazione.equals(false)) {
                            finish();
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                        }
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                    } else {
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            try {
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                String esito = jsonObj.getString("esito");
                                if (!esito.equals("OK")){
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jsonObj.getString("motivo_errore");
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
                    // Whatever the outcome, a screen that was leaving after a refused web payment
                    // finishes here.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            if (nuovaPrenotazione.equals(false)) {
                                finish();
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wrapper for run_parametri; offline the purchase stops here while the seats stay reserved.
     */
    private void leggiParametri() {
        if (isOnline.isOnline(this)) {
            try {
                run_parametri();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Loads payment parameters for id_gest_corsa and id_utente into Common.parametri, replacing
     * the previous object. On success it goes on to clientToken, so the settings read in
     * runToken's callback match this ride.
     */
    private void run_parametri() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.legge_parametri_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // id_utente is 0 unless runUser verified a service user.
        RequestBody formBody = new FormBody.Builder()
                .add("id_gest", id_gest_corsa)
                .add("id_utente", id_utente)
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_parametri)
                .post(formBody)
                .build();

        // Failures only show a toast; the chain stops and the reservation stays held.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                Messaggio.toastyMessageUi(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            // The reply has no esito: any 200 reply whose JSON holds every key is treated as
            // success.
            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_leggere_i_parametri);
                    } else {
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            try {
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                // All thirteen keys must be present. The getString calls run
                                // before the constructor, so a missing key throws,
                                // Common.parametri keeps its old value and the chain stops.
                                Common.parametri = new O_Parametri(
                                        jsonObj.getString("ore_limite_disd"),
                                        jsonObj.getString("ore_limite_pren"),
                                        jsonObj.getString("num_posti_max"),
                                        jsonObj.getString("id_pag_gest_unico"),
                                        jsonObj.getString("test_pagamenti"),
                                        jsonObj.getString("tokenization_key"),
                                        jsonObj.getString("url_pdf_orari_traghetti"),
                                        jsonObj.getString("url_pdf_orari_navette"),
                                        jsonObj.getString("url_pdf_condizioni"),
                                        jsonObj.getString("min_ver_app"),
                                        jsonObj.getString("url_pagaNavetta"),
                                        jsonObj.getString("url_pagaTaxi"),
                                        jsonObj.getString("url_pdf_privacy")
                                );
                            } catch (Exception e) {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_leggere_i_parametri);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    // Messages first; the next step runs only when errore is still false.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // Only a successful parameter read goes on to the token request.
                            if (errore.equals(false)){
                                clientToken();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the form into the passenger object, creating it on first use, and saves it under
     * passeggero so the next visit can prefill the form.
     */
    private void scriviPasseggero() {
        if (passeggero == null) {
            passeggero = new O_Passeggero();
        }

        passeggero.setNome(edtNome.getText().toString());
        passeggero.setCognome(edtCognome.getText().toString());
        passeggero.setEmail(edtMail.getText().toString());
        passeggero.setCellulare(edtTelefono.getText().toString().trim());
        // The prefix comes from the button text, so the default text of btnPrefisso is saved when
        // no prefix was chosen.
        passeggero.setPrefisso(btnPrefisso.getText().toString().trim());

        // Paper stores the whole object under one key, so each save replaces the previous
        // passenger.
        Paper.book().write("passeggero",passeggero);
    }

    /**
     * Fills the form from the saved passenger; with nothing saved the form is left as it is.
     */
    private void leggiPasseggero() {
        passeggero = Paper.book().read("passeggero");
        if (passeggero != null) {
            edtNome.setText(passeggero.getNome());
            edtCognome.setText(passeggero.getCognome());
            edtMail.setText(passeggero.getEmail());
            // Phone and prefix are trimmed again before display; a saved passenger whose phone or
            // prefix is null throws here.
            edtTelefono.setText(passeggero.getCellulare().trim());
            btnPrefisso.setText(passeggero.getPrefisso().trim());
        }
    }

    /**
     * With a stored user the login is checked online, and the form is filled from the saved
     * passenger only if that check fails. Without a stored user the saved passenger is loaded at
     * once.
     */
    private void leggiUser() {
        UtenteServizio = false;
        user = Paper.book().read("user");
        if (user != null) {
            verificaUser();
        } else {
            UtenteServizio = false;
            leggiPasseggero();
        }
    }

    /**
     * Removes the stored credentials after the server rejects them, so later visits skip the login
     * check and prefill from the saved passenger.
     */
    private void eliminaUser() {
        Paper.book().delete("user");
        user = null;
    }

    /**
     * Offline, the user check is skipped after the alert and the form is not prefilled.
     */
    private void verificaUser() {
        if (isOnline.isOnline(this)) {
            try {
                runUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Posts the stored login and password to the service-user login. OK marks a service user and
     * records its cash flag and id; a refusal deletes the stored user and produces a U warning.
     */
    private void runUser() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";
        // paga_contanti and id_utente are reset first, so a failed check leaves the defaults of an
        // unverified user.
        paga_contanti = "";
        id_utente = "0";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.verifica_login_utente_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // The credentials come from the user object stored in Paper under the key user.
        RequestBody formBody = new FormBody.Builder()
                .add("login", user.getUsername())
                .add("pwd", user.getPassword())
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_login_user_servizio)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // A network failure keeps the stored user, so the check runs again on the next visit.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_verifica_di_login);
                // The saved passenger is loaded, as after a failed check.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                        leggiPasseggero();
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_verificare_il_login);
                    } else {
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            try {
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                String esito = jsonObj.getString("esito");
                                // Only esito OK sets UtenteServizio; it stays false after every
                                // other outcome, because leggiUser cleared it.
                                if (esito.equals("OK")){
                                    UtenteServizio = true;
                                    // sw_paga_cont and id_utente are read after UtenteServizio is
                                    // set, so a missing key leaves UtenteServizio true while
                                    // errore is set as well.
                                    paga_contanti = jsonObj.getString("sw_paga_cont");
                                    id_utente = jsonObj.getString("id_utente");
                                } else {
                                    // The stored user is deleted on the worker thread before the
                                    // warning is shown.
                                    eliminaUser();
                                    errore = true;
                                    tipoToasty = "U";
                                    msgToasty = jsonObj.getString("motivo_errore");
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
                            msgToasty = getResources().getString(R.string.impossibile_verificare_il_login);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            } else if (tipoToasty.equals("U")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.warning, msgToasty);
                            }
                            // A verified cash user sees the buy button relabelled. On any error
                            // the saved passenger fills the form, and rejected credentials also
                            // open an alert asking the user to enter them again.
                            if (errore.equals(false)) {
                                if (UtenteServizio.equals(true)) {
                                    if (paga_contanti.equals("S")) {
                                        btnAcquista.setText(getResources().getString(R.string.paga_in_contanti));
                                    }
                                }
                            } else {
                                leggiPasseggero();
                                if (tipoToasty.equals("U")) {
                                    Messaggio.alertMessage(Dettaglio_Acquisto.this, getResources().getString(R.string.attenzione_),getResources().getString(R.string.le_tue_credenziali_non_sono_piu_valide_vai_nelle_info_e_inseriscile_di_nuovo_prima_di_proseguire));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the prefix sheet, which can only be closed with its buttons. Two parallel arrays hold
     * the value sent with the phone and the label shown, and the picker index links them, so both
     * must keep the same order and length.
     */
    public void init_modal_bottomsheet(){
        // This local view shadows the field of the same name; it only holds the sheet's layout.
        final View view = getLayoutInflater().inflate(R.layout.modal_bottomsheet, null);

        dialog = new BottomSheetDialog(Dettaglio_Acquisto.this);
        dialog.setContentView(view);
        // The sheet can be left only through its buttons, not by touching outside or pressing
        // back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The picker shows labels but returns an index, which selects from the value array.
        final NumberPicker stringPicker = view.findViewById(R.id.prefisso_picker);
        // Entry i of this array is the value for label i below: index 0 is shown as IT +39 and
        // yields +39. The same value may occur under two labels.
        final String[] prefisso = {
                "+39",
                "+49",
                "+33",
                "+34",
                "+355",
                "+43",
                "+375",
                "+32",
                "+359",
                "+1",
                "+385",
                "+357",
                "+420",
                "+45",
                "+372",
                "+358",
                "+30",
                "+36",
                "+354",
                "+353",
                "+371",
                "+370",
                "+352",
                "+389",
                "+356",
                "+373",
                "+31",
                "+47",
                "+48",
                "+351",
                "+40",
                "+7",
                "+421",
                "+386",
                "+46",
                "+41",
                "+90",
                "+380",
                "+44",
                "+1"
        };

        // Labels shown in the picker, in the same order as the values above.
        final String[] etichettePrefissi = {
                "IT +39",
                "DE +49",
                "FR +33",
                "ES +34",
                "AL +355",
                "AT +43",
                "BY +375",
                "BE +32",
                "BG +359",
                "CA +1",
                "HR +385",
                "CY +357",
                "CZ +420",
                "DK +45",
                "EE +372",
                "FI +358",
                "GR +30",
                "HU +36",
                "IS +354",
                "IE +353",
                "LV +371",
                "LT +370",
                "LU +352",
                "MK +389",
                "MT +356",
                "MD +373",
                "NL +31",
                "NO +47",
                "PL +48",
                "PT +351",
                "RO +40",
                "RU +7",
                "SK +421",
                "SI +386",
                "SE +46",
                "CH +41",
                "TR +90",
                "UA +380",
                "UK +44",
                "US +1"
        };

        // The range 0..39 matches the 40 entries of each array; adding a prefix means raising the
        // maximum too.
        stringPicker.setMinValue(0);
        stringPicker.setMaxValue(39);
        stringPicker.setDisplayedValues(etichettePrefissi);
        stringPicker.setValue(0);
        // Wrapping is off, so scrolling stops at the first and last entry.
        stringPicker.setWrapSelectorWheel(false);
        stringPicker.setOrder(NumberPicker.ASCENDING);

        btnAnnulla = view.findViewById(R.id.btnAnnulla);
        btnOk = view.findViewById(R.id.btnOk);

        // Cancel hides the sheet and leaves the previous prefix on btnPrefisso.
        btnAnnulla.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.hide();
                    }
                }
        );

        // OK copies the value chosen under the shown label onto btnPrefisso and hides the sheet.
        btnOk.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The value, not the label, goes on btnPrefisso, whose text is what the
                        // requests and the saved passenger use.
                        Prefisso = prefisso[stringPicker.getValue()];
                        btnPrefisso.setText(Prefisso.trim());
                        dialog.hide();
                    }
                }
        );
    }

    /**
     * Wrapper for runToken; reached only from the parameters callback.
     */
    private void clientToken() {
        if (isOnline.isOnline(this)) {
            try {
                runToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Asks the client-token service for a token bound to id_gest_corsa and the outbound
     * reservation; on OK suppl_info becomes clientToken. The callback then chooses the payment
     * method from Common.parametri.
     */
    private void runToken() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.attendere_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // Only the outbound reservation id is sent, even for a return trip.
        RequestBody formBody = new FormBody.Builder()
                .add("id_gest", id_gest_corsa)
                .add("id_pren", Prenotazione_A.getId_pren())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_client_token)
                .post(formBody)
                .build();

        // A network failure only shows a toast; the reservation stays held.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                Messaggio.toastyMessageUi(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                    } else {
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            try {
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                String esito = jsonObj.getString("esito");
                                if (esito.equals("OK")){
                                    clientToken = jsonObj.getString("suppl_info");
                                } else {
                                    errore = true;
                                    tipoToasty = "U";
                                    msgToasty = jsonObj.getString("motivo_errore");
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
                            msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    // The token must be stored before the payment step below starts, and it is,
                    // because this Runnable runs after the parse.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            } else if (tipoToasty.equals("U")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.warning, msgToasty);
                            }
                            // An empty url_pagaNavetta selects the Drop-in with the view saved by
                            // the buy button. Otherwise the reservation ids go into the fields
                            // that the web page and a later retry reuse, and a page token is
                            // requested.
                            if (errore.equals(false)){
                                if (Common.parametri.getUrl_pagaNavetta().equals("")) {
                                    // Pagamento con Braintree Drop-in
                                    onBraintreeSubmit(view);
                                } else {
                                    // Pagamento tramite pagina web: recupera l'id prenotazione
                                    // dell'andata e del ritorno (se presente) e richiede un token
                                    idAndata = Prenotazione_A.getId_pren();
                                    // A one-way trip sends 0 as the return id.
                                    idRitorno = "0";
                                    if (Common.Viaggio_AR.equals(true)) {
                                        idRitorno = Prenotazione_R.getId_pren();
                                    }
                                    // The WebView opens only after the page token arrives, in
                                    // runTokenWeb's callback.
                                    richiestaTokenPagamento();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only logs the payment page URL with the token masked; it loads nothing.
     */
    public void initWebView2(String idAndata, String idRitorno) {
        Log.d("PAGAMENTOW", Common.parametri.getUrl_pagaNavetta() + "?id_and=" +idAndata+ "&id_rit=" + idRitorno + "&lingua=" +Lingua.LinguaLocaleImpostata() + "&sys=android"+"&ctoken=***");
    }

    /**
     * Builds a view intent for a URL; the text is parsed with Uri.parse as given.
     */
    public static Intent getOpenSitoIntent(String url) { return new Intent(Intent.ACTION_VIEW, Uri.parse(url)); }

    /**
     * Shows the payment page inside the layout's WebView. JavaScript is on so the page can report
     * its outcome through handler.handleMessage, and caching is off so the page is loaded fresh
     * each time.
     */
    public void initWebView(String idAndata, String idRitorno) {
        WebView webView = findViewById(R.id.webView);
        // setAppCacheEnabled is an older WebSettings call; LOAD_NO_CACHE below already stops
        // cached content from being used.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollBarEnabled(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(false);

        // The page may open windows from script, and multiple windows are turned on to allow it.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        // The bridge gets its own copy of the ids, so it still reports the right reservations if
        // the fields change.
        webView.addJavascriptInterface(new WebViewJsInterface(this, webView, idAndata, idRitorno), "handler");

        // CustomWebViewClient handles page navigation inside this WebView.
        webView.setWebViewClient(new CustomWebViewClient());
        // The URL carries both ids, the language code, sys=android and cToken; for ids 10 and 0
        // the query is ?id_and=10&id_rit=0&lingua=...&sys=android&ctoken=.... A retry from the buy
        // button reuses the earlier cToken.
        webView.loadUrl(Common.parametri.getUrl_pagaNavetta() + "?id_and=" +idAndata+ "&id_rit=" + idRitorno + "&lingua=" +Lingua.LinguaLocaleImpostata() + "&sys=android"+"&ctoken="+cToken);
        // The WebView is shown on top of the form until handleMessage hides it.
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Bridge exposed to the page's JavaScript under the name handler; it keeps the WebView and the
     * reservation ids so it can act on the outcome.
     */
    public class WebViewJsInterface {
        private Context context;
        private String idAndata;
        private String idRitorno;
        private WebView webView;

        /**
         * The context argument is stored but the methods use the outer activity.
         */
        public WebViewJsInterface(Context context, WebView webView, String idAndata, String idRitorno) {
            this.webView = webView;
            this.context = context;
            this.idAndata = idAndata;
            this.idRitorno = idRitorno;
        }

        /**
         * Called from JavaScript on a WebView thread, so it switches to the UI thread. Every
         * message hides the page: ok in any case loads the tickets, text containing rinuncia only
         * keeps the reservation pending, and anything else also shows the text after the last =
         * sign.
         */
        @JavascriptInterface
        public void handleMessage(String message) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is hidden first, whatever the message says.
                        webView.setVisibility(View.GONE);
                        Log.d("MSGWEB", message);
                        // The match is exact after lower-casing, so OK, Ok and ok all count as
                        // success but ok. does not.
                        if (message.toLowerCase().equals("ok")) {
                            Log.d("MSGWEB", "OK");
                            aggiornaBiglietti(idAndata,idRitorno);
                        } else if (message.toLowerCase().contains("rinuncia")) {
                            // With nuovaPrenotazione false the reservation stays held: the buy
                            // button reopens the page and going back releases the seats.
                            nuovaPrenotazione = false;
                        } else {
                            nuovaPrenotazione = false;
                            // Text after the last = is shown: status=declined shows declined, and
                            // a message with no = is shown whole, since lastIndexOf returns -1.
                            String myKOMessage = message.substring(message.lastIndexOf("=") + 1);
                            Log.d("MSGWEB", "KO: " + myKOMessage);
                            // The alert cannot be cancelled, so the user must press its button.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Dettaglio_Acquisto.this);
                            builder.setTitle("ATTENZIONE !!");
                            builder.setCancelable(false);
                            builder.setMessage(myKOMessage);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            Dettaglio_Acquisto.this.dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("MSGWEB", e.toString());
            }
        }
    }

    /**
     * After a successful web payment the Common bookings get the reservations and empty payment
     * fields, the ticket box is opened and a new list is prepared, then the tickets are requested
     * for both ids.
     */
    public void aggiornaBiglietti(String idAndata, String idRitorno) {
        Log.d("MSGWEB", "Aggiorna Biglietti");
        // The box must be open before the reply is parsed, since the parse loop puts tickets into
        // it.
        avvioBoxStore();
        Biglietto_A = new ArrayList<O_Biglietto_Acquistato>();

        // Nonce, last digits, label and e-mail are all empty here, because the web page took the
        // payment.
        Common.currentViaggioAndata.setPrenotazione(Prenotazione_A);
        Common.currentViaggioAndata.setNonce("");
        Common.currentViaggioAndata.setUltiminumeri("");
        Common.currentViaggioAndata.setTypelabel("");
        Common.currentViaggioAndata.setEmail("");
        Common.currentViaggioAndata.setNumBiglietti(posti);
        // The return booking is filled only for a return trip, matching the 0 sent as the return
        // id otherwise.
        if (Common.Viaggio_AR.equals(true)) {
            Common.currentViaggioRitorno.setPrenotazione(Prenotazione_R);
            Common.currentViaggioRitorno.setNonce("");
            Common.currentViaggioRitorno.setUltiminumeri("");
            Common.currentViaggioRitorno.setTypelabel("");
            Common.currentViaggioRitorno.setEmail("");
            Common.currentViaggioRitorno.setNumBiglietti(posti);
        }

        // Offline, the bookings above are already updated but no tickets are fetched.
        if (isOnline.isOnline(this)) {
            try {
                runAggiornaBiglietti(idAndata,idRitorno);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Requests the issued tickets for the outbound id and the return id, 0 for a one-way trip.
     * Each ticket is parsed, added to Biglietto_A and, for users who are not service users, stored
     * in bigliettoBox; the receipt URL and e-mail are kept for the next screen.
     */
    private void runAggiornaBiglietti(String idAndata, String idRitorno) throws Exception {
        Log.d("MSGWEB", "runAggiornaBiglietti: "+idAndata+ " "+idRitorno);
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.attendere_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // The ids come from the bridge, which took them from the activity when the page was
        // opened.
        RequestBody formBody = new FormBody.Builder()
                .add("id_and", idAndata)
                .add("id_rit", idRitorno)
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_elenco_biglietti)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                Messaggio.toastyMessageUi(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            // Same status handling as the other requests; log markers trace each step.
            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                    } else {
                        Log.d("MSGWEB", "responseData");
                        if (response.code() == 200) {
                            Log.d("MSGWEB", "responseData OK");
                            String jsonStr = response.body().string();
                            try {
                                JSONObject jsonObj = new JSONObject (jsonStr);
                                String esito = jsonObj.getString("esito");
                                // On OK the receipt URL and the biglietti array are read; an error
                                // reply is a U warning.
                                if (esito.equals("OK")){
                                    // Estraggo i biglietti dal json risultato in un array di O_Biglietto_Acquistato
                                    url_Pdf = jsonObj.getString("url_ricevuta");
                                    // A missing biglietti key throws before any ticket is parsed.
                                    JSONArray dataArry = jsonObj.getJSONArray("biglietti");
                                    // Each element must hold all twenty-four keys. A missing key
                                    // stops the loop with an error, and tickets already put into
                                    // the box stay stored.
                                    for (int i = 0; i < dataArry.length(); i++) {
                                        O_Biglietto_Acquistato bigliettoAcquistato = new O_Biglietto_Acquistato();
                                        JSONObject dataArryObj = dataArry.getJSONObject(i);
                                        bigliettoAcquistato.setId_biglietto(dataArryObj.getString("id_biglietto"));
                                        bigliettoAcquistato.setId_gest(dataArryObj.getString("id_gest"));
                                        bigliettoAcquistato.setCod_biglietto(dataArryObj.getString("cod_biglietto"));
                                        bigliettoAcquistato.setCosto_biglietto(dataArryObj.getString("costo_biglietto"));
                                        bigliettoAcquistato.setStato_biglietto(dataArryObj.getString("stato_biglietto"));
                                        bigliettoAcquistato.setId_pren(dataArryObj.getString("id_pren"));
                                        bigliettoAcquistato.setCod_prov(dataArryObj.getString("cod_prov"));
                                        bigliettoAcquistato.setId_vend_abb(dataArryObj.getString("id_vend_abb"));
                                        bigliettoAcquistato.setSw_aerop(dataArryObj.getString("sw_aerop"));
                                        bigliettoAcquistato.setPnr_biglietto(dataArryObj.getString("pnr_biglietto"));
                                        bigliettoAcquistato.setData_emissione_str(dataArryObj.getString("data_emissione_str"));
                                        bigliettoAcquistato.setDescr_gest(dataArryObj.getString("descr_gest"));
                                        bigliettoAcquistato.setCognome_pren(dataArryObj.getString("cognome_pren"));
                                        bigliettoAcquistato.setNome_pren(dataArryObj.getString("nome_pren"));
                                        bigliettoAcquistato.setEmail_pren(dataArryObj.getString("email_pren"));
                                        bigliettoAcquistato.setCell_pren(dataArryObj.getString("cell_pren"));
                                        bigliettoAcquistato.setDescr_utente(dataArryObj.getString("descr_utente"));
                                        bigliettoAcquistato.setId_tipout(dataArryObj.getString("id_tipout"));
                                        bigliettoAcquistato.setData_pren_str(dataArryObj.getString("data_pren_str"));
                                        bigliettoAcquistato.setData_part_str(dataArryObj.getString("data_part_str"));
                                        bigliettoAcquistato.setOra_part(dataArryObj.getString("ora_part"));
                                        bigliettoAcquistato.setOra_part_str(dataArryObj.getString("ora_part_str"));
                                        bigliettoAcquistato.setDescr_fermata_part(dataArryObj.getString("descr_fermata_part"));
                                        bigliettoAcquistato.setDescr_fermata_arr(dataArryObj.getString("descr_fermata_arr"));

                                        // Overwritten on each pass, so the address passed on is
                                        // the last ticket's e-mail_pren.
                                        indirizzoMail = bigliettoAcquistato.getEmail_pren();
                                        // Tickets of a verified service user are not kept locally;
                                        // they still go into the list below.
                                        if (UtenteServizio.equals(false)) {
                                            bigliettoBox.put(bigliettoAcquistato);
                                        }

                                        // The list only decides whether the ticket screen opens;
                                        // it is not passed to it.
                                        Biglietto_A.add(bigliettoAcquistato);
                                        Log.d("MSGWEB", "Biglietto_A");
                                    }

                                } else {
                                    errore = true;
                                    tipoToasty = "U";
                                    msgToasty = jsonObj.getString("motivo_errore");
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
                            msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Log.d("MSGWEB", "runOnUiThread");
                            if (tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            } else if (tipoToasty.equals("U")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.warning, msgToasty);
                            }
                            // Navigation follows only a reply without errors.
                            if (errore.equals(false)){
                                // The ticket screen opens only when at least one ticket came back;
                                // an OK reply with an empty list leaves the user on this screen
                                // with nothing shown.
                                if (Biglietto_A.size() > 0) {
                                    Log.d("MSGWEB", "Biglietto_A > 0");
                                    // Only the e-mail and receipt URL are passed as extras.
                                    Intent intent = new Intent(Dettaglio_Acquisto.this, BigliettoAcquistato.class);
                                    intent.putExtra("MAIL", indirizzoMail);
                                    intent.putExtra("PDF", url_Pdf);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wrapper for runTokenWeb; reached from runToken's callback once idAndata and idRitorno are
     * set.
     */
    private void richiestaTokenPagamento() {
        if (isOnline.isOnline(this)) {
            try {
                runTokenWeb();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Requests the page token for idAndata and idRitorno. The reply is not parsed as JSON: the
     * whole body with its double quotes stripped becomes cToken, so a body of "abc" gives abc.
     * Only then is the WebView opened.
     */
    private void runTokenWeb() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.attendere_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // The form names differ from the page URL's parameters, but the values are the same two
        // ids.
        RequestBody formBody = new FormBody.Builder()
                .add("id_pren_andata", idAndata)
                .add("id_pren_ritorno", idRitorno)
                .build();

        // Posted to the token service URL; the language is not sent with this request.
        Request request = new Request.Builder()
                .url(Config.servizio_richiesta_token)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_lettura_del_token);
                Messaggio.toastyMessageUi(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            // The same status checks apply, but a 200 reply is never rejected for its content.
            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_lettura_del_token);
                    } else {
                        // Any 200 body is accepted as the token, including an empty one.
                        if (response.code() == 200) {
                            String jsonStr = response.body().string();
                            // Every double quote is removed, not only the outer ones.
                            cToken = jsonStr.replace("\"","");
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_lettura_del_token);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Dettaglio_Acquisto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // The WebView opens only when the token was read.
                            if (errore.equals(false)){
                                // The page URL is built from the fields just set and the fresh
                                // cToken.
                                initWebView(idAndata,idRitorno);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    WebView.setWebContentsDebuggingEnabled(true);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the box for bought tickets from the shared ObjectBox store; ObjectBox.get() must
     * return an initialised store before this runs.
     */
    private void avvioBoxStore(){
        bigliettoBox = ObjectBox.get().boxFor(O_Biglietto_Acquistato.class);
    }
}
