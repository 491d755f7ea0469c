/*
 * Lets the traveller enter a ticket code and a PNR for each seat of the current trip, with both
 * legs counted on a round trip, checks them with a web service and, when every entry passes, opens
 * PagaCarta with them. onCreate builds one row per ticket: a code field, a PNR field and a hidden
 * alert icon, found again later by the ids i, i + 50 and i + 100. When no "user" is stored in
 * Paper, it fills the rows from stored ObjectBox tickets. The button first checks locally for
 * blank fields, then posts all pairs; rejected entries come back into BigliettoErrori_A and light
 * the icons of the rows whose codes they name. Back, from the toolbar or the key, asks the server
 * to release the outbound booking and, on a round trip, then the return one before closing. The
 * three requests share the OkHttp client and the fields errore, tipoToasty, msgToasty and
 * progress, and each onResponse hands its UI work to runOnUiThread.
 */
package ixtavel.dibepoma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialEditText;

import info.hoang8f.widget.FButton;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.paperdb.Paper;

import java.io.IOException;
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
import ixtavel.dibepoma.oggetti.O_Errori_Biglietto;
import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.oggetti.O_prenotazione;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.ObjectBox;
import ixtavel.dibepoma.utilita.isOnline;

/**
 * Keeps the trip's bookings, the row widgets and the state of whichever request is running. A
 * row's widgets are found again through findViewById with fixed id offsets, not kept in lists.
 */
public class RiscattaBiglietto extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Both are read once in onCreate. prenotazione_ritorno stays null unless the trip is a round
     * trip, and only the return release reads it.
     */
    private O_prenotazione prenotazione = null,
                           prenotazione_ritorno = null;
    /**
     * These are scratch references. Each loop or callback points them at a row's fields with
     * findViewById(i) and findViewById(i + 50), so between calls they hold whichever row was
     * touched last.
     */
    private MaterialEditText editTextCodice,
                             editTextPnr;
    /**
     * Reused the same way as the fields above, through findViewById(i + 100).
     */
    private ImageView imageAlert;
    private FButton btnAcquista;
    /**
     * Each run* method creates and shows it, and its callback dismisses it and sets it to null on
     * each outcome.
     */
    private ProgressDialog progress = null;
    /**
     * A tipoToasty of "I" makes the UI step show msgToasty as an info toast. Both are cleared at
     * the start of each request, so an earlier message is not shown again.
     */
    private String tipoToasty = "",
                   msgToasty = "";
    /**
     * Filled from ObjectBox by updateBiglietti; the button replaces it with an empty list before
     * each check.
     */
    private ArrayList <O_Biglietto_Acquistato> Biglietto_A = null;
    /**
     * One client serves all three requests of this screen.
     */
    private final OkHttpClient client = new OkHttpClient();
    private String indirizzoMail = "";
    /**
     * Null until the first check. Each button press swaps in a new list, which the verify callback
     * fills with rejected entries and erroreDellaRiga searches.
     */
    private ArrayList <O_Errori_Biglietto> BigliettoErrori_A = null;
    /**
     * A callback sets it on any failure. Only the verify step reads it, to hold back PagaCarta.
     */
    private Boolean errore = false;
    private Integer numeroBiglietti = 0;
    private Box<O_Biglietto_Acquistato> bigliettoBox;
    private Query<O_Biglietto_Acquistato> bigliettoQuery;
    private O_User user = null;
    /**
     * True when Paper holds a "user"; in that case the rows are not prefilled from ObjectBox.
     */
    private Boolean UtenteServizio = false;
    /**
     * The steps run in a fixed order: bookings and row count, then the rows, then the button, and
     * only then prefilling, because updateBiglietti finds fields by the ids the loop assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riscatta_biglietto);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.inserisci_codici);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Messaggio.configToasty(this);

        // Paper has to be initialised before leggiUser reads from it below.
        Paper.init(this);

        // Common must already hold the chosen trip, since every request here uses the outbound
        // booking's id.
        prenotazione = Common.currentViaggioAndata.getPrenotazione();
        if (Common.Viaggio_AR.equals(true)) {
            prenotazione_ritorno =Common.currentViaggioRitorno.getPrenotazione();
        }

        if (Common.Viaggio_AR.equals(true)) {
            // getPosti() is parsed as a number: 3 seats give 6 rows on a round trip and 3 rows one
            // way.
            numeroBiglietti = (Integer.valueOf(Common.currentViaggioAndata.getPosti()) * 2);
        } else {
            numeroBiglietti = (Integer.valueOf(Common.currentViaggioAndata.getPosti()));
        }

        LinearLayout linearLayout = findViewById(R.id.linearBiglietti);
        // Each row splits a weight of 3 among the code (1.6), the PNR (1) and the icon column
        // (0.4). The row's ids i, i + 50 and i + 100 stay distinct only while there are at most 50
        // rows.
        for (int i = 0;i<numeroBiglietti;i++) {
            LinearLayout linear = new LinearLayout(this);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setWeightSum(3f);
            LinearLayout.LayoutParams lparamsLinear = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The negative top margin of -15 dp pulls each row up against the one above.
            lparamsLinear.setMargins(getPixelValue(this, 20),
                                     getPixelValue(this, -15),
                                     getPixelValue(this, 20),
                                     0);
            linear.setLayoutParams(lparamsLinear);

            LinearLayout linear1 = new LinearLayout(this);
            LinearLayout.LayoutParams lparamsLinear1 = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.6f);
            lparamsLinear1.setMargins(0,0,getPixelValue(this, 15) , 0);
            linear1.setLayoutParams(lparamsLinear1);

            editTextCodice = new MaterialEditText(this);
            editTextCodice.setId(i);
            editTextCodice.setTag("Codice_"+i);
            editTextCodice.setHint(getResources().getString(R.string.codice_biglietto_m));
            editTextCodice.setTextColor(getResources().getColor(R.color.nero));
            editTextCodice.setHintTextColor(getResources().getColor(R.color.grigio));
            editTextCodice.setBaseColor(getResources().getColor(R.color.grigio_scuro));
            editTextCodice.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editTextCodice.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
            editTextCodice.setSingleLineEllipsis(true);
            editTextCodice.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // AllCaps upper-cases both typed and pasted text, so the codes sent and matched later
            // are upper case.
            editTextCodice.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            editTextCodice.setTextSize(14);
            LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams1.setMargins(getPixelValue(this, 10),
                    getPixelValue(this, 10),
                    getPixelValue(this, 10),
                    0);
            editTextCodice.setLayoutParams(lparams1);

            LinearLayout linear2 = new LinearLayout(this);
            LinearLayout.LayoutParams lparamsLinear2 = new LinearLayout.LayoutParams(
                    0,
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     1f);
            linear2.setLayoutParams(lparamsLinear2);

            editTextPnr = new MaterialEditText(this);
            editTextPnr.setId(i+50);
            editTextPnr.setTag("Pnr_"+i);
            editTextPnr.setHint(getResources().getString(R.string.pnr_m));
            editTextPnr.setHintTextColor(getResources().getColor(R.color.grigio));
            editTextPnr.setTextColor(getResources().getColor(R.color.nero));
            editTextPnr.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editTextPnr.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            editTextPnr.setTextSize(14);
            editTextPnr.setBaseColor(getResources().getColor(R.color.grigio));
            editTextPnr.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editTextPnr.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
            editTextPnr.setSingleLineEllipsis(true);
            LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams3.setMargins(getPixelValue(this, 10), getPixelValue(this, 10), getPixelValue(this, 10), 0);
            editTextPnr.setLayoutParams(lparams3);

            LinearLayout linear3 = new LinearLayout(this);
            linear3.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lparamsLinear3 = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0.4f);
            linear3.setLayoutParams(lparamsLinear3);

            imageAlert = new ImageView(this);
            imageAlert.setId(i+100);
            imageAlert.setTag("Alert_"+i);
            imageAlert.setBackgroundResource(R.drawable.alert_icon);
            // INVISIBLE keeps the icon's space, so the columns line up across rows; only the
            // verify step makes it visible.
            imageAlert.setVisibility(View.INVISIBLE);
            imageAlert.setClickable(true);
            imageAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the icon id back into its row index: id 103 is row 3. That row's code
                    // selects the entry in BigliettoErrori_A.
                    int riga = v.getId()-100;
                    messaggioErrore(riga);
                }
            });
            LinearLayout.LayoutParams lparamsImage = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lparamsImage.setMargins(getPixelValue(this, 0),
                                    getPixelValue(this, 0),
                                    getPixelValue(this, 0),
                                    0);
            imageAlert.setLayoutParams(lparamsImage);

            linear1.addView(editTextCodice);
            linear2.addView(editTextPnr);
            linear3.addView(imageAlert);
            linear.addView(linear1);
            linear.addView(linear2);
            linear.addView(linear3);
            linearLayout.addView(linear);
        }

        // Built in code and added after the loop, so it sits below the last row.
        btnAcquista = new FButton(this);
        btnAcquista.setTextSize(16);
        btnAcquista.setTypeface(btnAcquista.getTypeface(), Typeface.BOLD);
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Bold.ttf");
        btnAcquista.setTypeface(font);
        btnAcquista.setText(getResources().getString(R.string.prosegui));
        btnAcquista.setCornerRadius(30);
        btnAcquista.setTextColor(getResources().getColor(R.color.bianco));
        btnAcquista.setButtonColor(getResources().getColor(R.color.emerald));
        btnAcquista.setShadowColor(getResources().getColor(R.color.emerald));
        btnAcquista.setShadowEnabled(true);
        btnAcquista.setShadowHeight(getPixelValue(this,5));
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams2.setMargins(getPixelValue(this, 70), getPixelValue(this, 40), getPixelValue(this, 70), getPixelValue(this, 30));
        btnAcquista.setLayoutParams(lparams2);
        linearLayout.addView(btnAcquista);



        btnAcquista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verificaDatiCorretti()) {
                    // New lists drop the rejected entries of the previous check before the new
                    // reply adds its own.
                    BigliettoErrori_A = new ArrayList<>();
                    Biglietto_A = new ArrayList<>();
                    verificaBiglietti();
                }
            }
        });

        // Has to run before the test below, which reads UtenteServizio.
        leggiUser();

        if (!UtenteServizio) {
            // Runs after the rows exist, because updateBiglietti writes into them by id.
            avvioBoxStore();
        }
    }

    /**
     * The toolbar's up arrow takes the same path as the Back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            tornaIndietro();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back never closes the screen directly: it starts the release requests, and their callbacks
     * finish the activity. Any other key returns false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
            tornaIndietro();
            return true;
        }
        return false;
    }

    /**
     * Leaving starts with the outbound release; on a round trip, that callback chains the return
     * release.
     */
    private void tornaIndietro() {
        pulisciPrenotazioneAndata();
    }

    /**
     * Walks the rows in order, checking the code before the PNR, and returns false at the first
     * empty field after a toast giving its 1-based position: an empty PNR in row index 2 gives
     * "3°". A field holding only spaces counts as filled.
     */
    private Boolean verificaDatiCorretti() {
        for (int i=0;i<numeroBiglietti;i++) {
            editTextCodice = findViewById(i);
            editTextPnr = findViewById(i+50);
            if (editTextCodice.getText().toString().equals("")) {
                int num=i+1;
                Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_il)+" "+num+"° "+getResources().getString(R.string.codice));
                return false;
            }
            if (editTextPnr.getText().toString().equals("")) {
                int num=i+1;
                Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_il)+" "+num+"° "+getResources().getString(R.string.pnr_m));
                return false;
            }
        }
        return true;
    }

    /**
     * Converts dp to pixels using the display density, truncating toward zero: at density 2.75, 15
     * dp is 41.25 and becomes 41, and -15 dp becomes -41.
     */
    public static int getPixelValue(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * The query has no conditions, so it returns every stored ticket, and updateBiglietti does the
     * filtering.
     */
    private void avvioBoxStore() {
        bigliettoBox = ObjectBox.get().boxFor(O_Biglietto_Acquistato.class);
        bigliettoQuery = bigliettoBox.query().build();
        updateBiglietti();
    }

    /**
     * Called from an icon's click listener with that icon's row index.
     */
    private void messaggioErrore(int i) {
        // An icon left from an earlier check, or a row edited since, has no entry: nothing to show.
        O_Errori_Biglietto errore = erroreDellaRiga(i);
        if (errore != null) {
            Messaggio.alertMessage(this, getResources().getString(R.string.attenzione_), errore.getMotivo_errore());
        }
    }

    /**
     * The rejected entry whose code (suppl_info before the first '/') is the code of row i, or
     * null when that row's code was accepted.
     */
    private O_Errori_Biglietto erroreDellaRiga(int i) {
        String codice = ((MaterialEditText) findViewById(i)).getText().toString();
        for (O_Errori_Biglietto errore : BigliettoErrori_A) {
            // A suppl_info of "AB12/XY" names the code "AB12", which must equal the row's text
            // exactly. A suppl_info without '/' makes substring(0, -1) throw. When two rows hold
            // the same code, both match the first such entry.
            if (errore.getSuppl_info().substring(0, errore.getSuppl_info().indexOf("/")).equals(codice)) return errore;
        }
        return null;
    }


    private void pulisciPrenotazioneAndata() {
        // When offline, only an alert is shown: nothing is released and the screen stays open.
        if (isOnline.isOnline(this)) {
            try {
                runPulisciAndata();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Posts the outbound booking's id and the app language to the release service. The callback
     * runs on an OkHttp thread and moves the screen on through runOnUiThread.
     */
    private void runPulisciAndata() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.pulisco_prenotazione_andata_));
        // It cannot be cancelled, so the screen is blocked until a callback dismisses it.
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        FormBody.Builder formBody = new FormBody.Builder()
                .add("id_pren", prenotazione.getId_pren())
                .add("lingua", Lingua.LinguaLocaleImpostata());
        RequestBody body = formBody.build();

        Request request = new Request.Builder()
                .url(Config.servizio_pulisci_prenotazione)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // With no answer the booking is still held: the message is shown and the screen stays,
            // so Back can try the release again.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_pulizia_della_prenotazione);
                Messaggio.toastyMessageUi(RiscattaBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body however the branch ends. A body can be read
                // only once, so each branch calls string() at most once.
                try (ResponseBody responseBody = response.body()) {
                    // isSuccessful covers every 2xx code, so the inner else handles 2xx answers
                    // other than 200.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        // Read data from the response...
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                    } else {
                        // Read data from the response...
                        if (response.code() == 200) {
                            final String myResponse = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(myResponse);
                                String esito = jsonObject.getString("esito");
                                // A 200 answer is JSON carrying "esito". Any value other than "OK"
                                // makes "motivo_errore" the message.
                                if (!esito.equals("OK")) {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jsonObject.getString("motivo_errore");
                                }
                            } catch (Exception e) {
                                // A body that isn't JSON, or lacks a key read above, lands here,
                                // and the exception text becomes the message.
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
                            if (tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(RiscattaBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(RiscattaBiglietto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // Cleared even when the server reported an error; only onFailure above
                            // leaves it in place.
                            Common.currentViaggioAndata.setPrenotazione(null);

                            if (Common.Viaggio_AR.equals(true)) {
                                // runPulisciRitorno resets errore, tipoToasty and msgToasty; this
                                // runnable has already read them before that call.
                                pulisciPrenotazioneRitorno();
                            } else {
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
     * If offline here, the outbound booking is already cleared in Common, but the screen stays
     * open with only an alert.
     */
    private void pulisciPrenotazioneRitorno() {
        if (isOnline.isOnline(this)) {
            try {
                runPulisciRitorno();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Same flow as runPulisciAndata(), but for the return booking. It always finishes the
     * activity afterwards.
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

        FormBody.Builder formBody = new FormBody.Builder()
                .add("id_pren", prenotazione_ritorno.getId_pren())
                .add("lingua", Lingua.LinguaLocaleImpostata());
        RequestBody body = formBody.build();

        Request request = new Request.Builder()
                .url(Config.servizio_pulisci_prenotazione)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_pulizia_della_prenotazione);
                // Unlike the outbound failure path, this one drops the return booking from Common
                // and closes the screen even though no answer came.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messaggio.toastyMessage(RiscattaBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                        Common.currentViaggioRitorno.setPrenotazione(null);
                        finish();
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        // Read data from the response...
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_pulizia_della_prenotazione);
                    } else {
                        // Read data from the response...
                        if (response.code() == 200) {
                            final String myResponse = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(myResponse);
                                String esito = jsonObject.getString("esito");
                                if (!esito.equals("OK")) {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jsonObject.getString("motivo_errore");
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
                            if (tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(RiscattaBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(RiscattaBiglietto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            Common.currentViaggioRitorno.setPrenotazione(null);
                            finish();
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
                        }
                    });
                }
            }
        });
    }


    /**
     * Copies stored tickets into the rows in store order. A ticket qualifies when stato_biglietto
     * is empty and its sw_aerop equals the booking's, both "S" or both "N"; any other value never
     * matches. With 2 rows, booking "S" and stored tickets [used, unused S, unused N, unused S],
     * rows 0 and 1 get the second and fourth tickets. Extra tickets are ignored, and rows left
     * unfilled stay empty.
     */
    private void updateBiglietti() {
        Biglietto_A = (ArrayList<O_Biglietto_Acquistato>) bigliettoQuery.find();
        if (Biglietto_A.size() > 0) {
            int k = 0;
            for (int i = 0; i < Biglietto_A.size(); i++) {
                Boolean sw_a = false;
                if (Biglietto_A.get(i).getStato_biglietto().equals("")) {
                    if ((prenotazione.getSw_aerop().equals("S") && Biglietto_A.get(i).getSw_aerop().equals("S")) || (prenotazione.getSw_aerop().equals("N") && Biglietto_A.get(i).getSw_aerop().equals("N"))) {
                        sw_a = true;
                    }
                    if (sw_a) {
                        editTextCodice = findViewById(k);
                        editTextPnr = findViewById(k + 50);
                        editTextCodice.setText(Biglietto_A.get(i).getCod_biglietto());
                        editTextPnr.setText(Biglietto_A.get(i).getPnr_biglietto());
                        k++;
                        // Stops once every row is filled, so k never reaches an id past
                        // numeroBiglietti - 1.
                        if (numeroBiglietti == k) {break;}
                    }
                }
            }
        }
    }


    /**
     * Uses the same online gate as the release requests.
     */
    private void verificaBiglietti() {
        if (isOnline.isOnline(this)) {
            try {
                runVerificaBiglietti();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(this);
        }
    }

    /**
     * Sends the outbound booking id and every row as CODE/PNR joined by '#': rows (AB1, X1) and
     * (AB2, X2) give "AB1/X1#AB2/X2". Only the outbound id is sent, even on a round trip.
     */
    private void runVerificaBiglietti() throws Exception {
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.verifica_biglietti_in_corso_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        FormBody.Builder formBody = new FormBody.Builder()
                .add("id_pren_andata", prenotazione.getId_pren());
        String elle_biglietti = "";
        for (int i=0;i<numeroBiglietti;i++) {
            editTextCodice = findViewById(i);
            editTextPnr = findViewById(i+50);
            // Every pair except the first gets a '#' in front of it.
            if (!(elle_biglietti.equals(""))) {
                elle_biglietti += "#";
            }
            elle_biglietti += editTextCodice.getText().toString()+"/"+editTextPnr.getText().toString();
        }
        formBody.add("elle_biglietti", elle_biglietti);
        formBody.add("lingua", Lingua.LinguaLocaleImpostata());
        RequestBody body = formBody.build();

        Request request = new Request.Builder()
                .url(Config.servizio_verifica_biglietti)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_verifica_biglietti);
                Messaggio.toastyMessageUi(RiscattaBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        // Read data from the response...
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_verifica_dei_biglietti);
                    } else {
                        // Read data from the response...
                        if (response.code() == 200) {
                            final String myResponse = response.body().string();
                            try {
                                // A 200 answer is a JSON array of objects, each carrying "esito".
                                // Only the objects whose esito isn't "OK" are kept, with
                                // suppl_info naming the ticket that erroreDellaRiga matches
                                // against.
                                JSONArray jsonArray = new JSONArray(myResponse);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    O_Errori_Biglietto biglietti = new O_Errori_Biglietto();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String esito = jsonObject.getString("esito");
                                    if (!(esito.equals("OK"))) {
                                        biglietti.setEsito(jsonObject.getString("esito"));
                                        biglietti.setMotivo_errore(jsonObject.getString("motivo_errore"));
                                        biglietti.setSuppl_info(jsonObject.getString("suppl_info"));
                                        // Entries added before a parse failure stay in the list,
                                        // so their rows' icons still show.
                                        BigliettoErrori_A.add(biglietti);
                                    }
                                }
                            } catch (Exception e) {
                                // As in runPulisciAndata(), the message is shown. errore blocks
                                // the move to payment.
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_verifica_dei_biglietti);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    // Any message comes first. Then icons are shown if some entry was rejected, or
                    // PagaCarta opens if none was and no error was flagged. With an error and no
                    // entries, icons from an earlier check stay as they were.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(RiscattaBiglietto.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(RiscattaBiglietto.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // Each row's icon shows when a rejected entry names that row's code.
                            if (BigliettoErrori_A.size() > 0) {
                                for (int i=0;i<numeroBiglietti;i++) {
                                    imageAlert = findViewById(i+100);
                                    // Rows with no match are hidden again, which clears icons left
                                    // from an earlier check.
                                    imageAlert.setVisibility(erroreDellaRiga(i) != null ? View.VISIBLE : View.INVISIBLE);
                                }
                            } else if (!errore) {
                                // The string is rebuilt from the fields in the same format as the
                                // request and passed to PagaCarta as "BIGLIETTI". This screen is
                                // not finished, so it stays on the back stack.
                                String elle_biglietti = "";
                                for (int i=0;i<numeroBiglietti;i++) {
                                    editTextCodice = findViewById(i);
                                    editTextPnr = findViewById(i+50);
                                    if (!(elle_biglietti.equals(""))) {
                                        elle_biglietti += "#";
                                    }
                                    elle_biglietti += editTextCodice.getText().toString()+"/"+editTextPnr.getText().toString();
                                }
                                Intent pagaCarta = new Intent(RiscattaBiglietto.this, PagaCarta.class);
                                pagaCarta.putExtra("BIGLIETTI", elle_biglietti);
                                startActivity(pagaCarta);
                                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The result depends only on whether "user" is stored.
     */
    private void leggiUser() {
        UtenteServizio = false;
        // Paper's read gives null for a missing key, which leaves UtenteServizio false.
        user = Paper.book().read("user");
        if (user != null) {
            UtenteServizio = true;
        }
    }
}
