/*
 * Drives the app's home screen: a looping road animation, an auto-scrolling banner pager filled
 * from a remote list, and several entry points that each open another screen. Opening a screen
 * needs server parameters in Common.parametri. When they are missing, a click stores a target code
 * in avviaActivity, reloads the stored user and posts a parameter request; the reply callback
 * checks the minimum app version and then launches the target through intentAvviaActivity. When
 * parameters are already present, the click checks the version and launches at once. Network
 * replies arrive on OkHttp's worker thread and are handed to the UI thread for toasts, dialogs and
 * the pager.
 */
package ixtavel.dibepoma;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.baoyz.actionsheet.ActionSheet;

import info.hoang8f.widget.FButton;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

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

import ixtavel.dibepoma.adapter.FullScreenImageAdapter;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_BannerModel;
import ixtavel.dibepoma.oggetti.O_Parametri;
import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.permessi.Permessi;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.PutSetClienteStorage;
import ixtavel.dibepoma.utilita.isOnline;

/**
 * Implements the action-sheet listener so that the phone number picked in the sheet comes back to
 * onOtherButtonClick on this activity.
 */
public class MainActivity extends AppCompatActivity implements ActionSheet.ActionSheetListener  {
    /**
     * Filled by showIndividualeDialog in one of two orders; the action sheet lists the two texts,
     * and onOtherButtonClick dials the number at the same position.
     */
    private String numeroTelefonico1, numeroTelefonico2, testoTelefono1, testoTelefono2;
    /**
     * Blocking dialog of the parameter request: runParametri creates it, and each reply path
     * dismisses it and sets it back to null.
     */
    private ProgressDialog progress = null;
    /**
     * Set by the parameter callback before its UI-thread step: "I" shows an info toast, "S" a
     * success toast, and an empty value shows none.
     */
    private String tipoToasty = "";
    private String msgToasty = "";
    private String tipoToastyBanner = "";
    private String msgToastyBanner = "";

    /**
     * One client shared by the parameter request and the banner request.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Reset at the start of each parameter request; when true, the UI-thread step neither launches
     * a screen nor checks the version.
     */
    private Boolean errore = false;
    private Boolean erroreBanner = false;
    private TextView textTel1, textTel2;
    private Button btnIndietro;
    private AutoScrollViewPager viewPager;
    private FButton btnChiama, btnPaga;
    private FullScreenImageAdapter adapter;
    private ImageView imageInfo;
    /**
     * Created in onCreate before leggiBanner runs; the banner callback appends active entries to
     * it from the worker thread and then hands it to the pager adapter.
     */
    private ArrayList<O_BannerModel> Banner_A = null;
    /**
     * Code of the screen to open once parameters arrive: "RV", "PV", "PT" or "MB". An empty value
     * means none, as set in onCreate for the startup request.
     */
    private String avviaActivity = "";
    private O_User user = null;
    /**
     * Sent as id_utente with the parameter request; leggiUser sets it to the stored user's id or
     * to "0".
     */
    private String id_utente = "0";
    /**
     * Most recent dialog from showIndividualeDialog; its call button dismisses it after the number
     * sheet opens.
     */
    private AlertDialog dialog;
    private ValueAnimator animator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Messaggio.configToasty(MainActivity.this);
        // Paper must be initialised here, before leggiUser reads the stored user further down.
        Paper.init(this);

        RelativeLayout relativeCollettivo = findViewById(R.id.relativeCollettivo);
        RelativeLayout relativeIndividuale = findViewById(R.id.relativeIndividuale);
        RelativeLayout relativePianifica = findViewById(R.id.relativePianifica);
        RelativeLayout relativeBiglietti = findViewById(R.id.relativeBiglietti);
        imageInfo = findViewById(R.id.imageInfo);
        viewPager = findViewById(R.id.viewPager);

        final ImageView img_animation = findViewById(R.id.imageStrada);
        final ImageView img_animation2 = findViewById(R.id.imageStrada2);

        // Animates a fraction from 0 to 1 over 30 seconds and loops forever. On each frame both
        // road images move by that fraction of the first image's width, with the second placed one
        // width to its left. With a width of 1080 and a value of 0.5, the first image sits at 540
        // and the second at -540, so together they cover the view and the loop restarts with no
        // gap.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(30000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                final float width = img_animation.getWidth();
                final float translationX = width * progress;
                img_animation.setTranslationX(translationX);
                img_animation2.setTranslationX(translationX - width);
            }
        });
        animator.start();


        relativeCollettivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile and the tickets tile need the write-storage permission first; without
                // it, the click only requests the permission, and the user must tap again after
                // granting it.
                if(Permessi.getPermissionsRequestWriteExternalStorage(MainActivity.this)==PackageManager.PERMISSION_GRANTED)
                {
                    // With no parameters yet, the target is stored before the request, because the
                    // reply callback reads avviaActivity to decide what to open.
                    if (Common.parametri==null) {
                        avviaActivity="RV";
                        // leggiUser runs before the request so that it carries the current user
                        // id.
                        leggiUser();
                        leggiParametri();
                    } else {
                        if (!verificaReleaseApp()) {
                            messaggioAppNonAggiornata();
                        } else {
                            avviaActivity ="RV";
                            intentAvviaActivity();
                        }
                    }
                }
                else Permessi.setPermissionsRequestWriteExternalStorage(MainActivity.this);
            }
        });

        relativeIndividuale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndividualeDialog();
            }
        });

        // Unlike the storage-gated tiles, planning asks for no permission before loading
        // parameters or launching.
        relativePianifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.parametri==null) {
                    avviaActivity="PV";
                    leggiUser();
                    leggiParametri();
                } else {
                    if (!verificaReleaseApp()) {
                        messaggioAppNonAggiornata();
                    } else {
                        avviaActivity ="PV";
                        intentAvviaActivity();
                    }
                }
            }
        });

        relativeBiglietti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Permessi.getPermissionsRequestWriteExternalStorage(MainActivity.this)==PackageManager.PERMISSION_GRANTED)
                {
                    if (Common.parametri==null) {
                        avviaActivity="MB";
                        leggiUser();
                        leggiParametri();
                    } else {
                        if (!verificaReleaseApp()) {
                            messaggioAppNonAggiornata();
                        } else {
                            avviaActivity ="MB";
                            intentAvviaActivity();
                        }
                    }
                }
                else Permessi.setPermissionsRequestWriteExternalStorage(MainActivity.this);
            }
        });
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon opens Impostazioni directly, with no parameter load or version
                // check.
                Intent intent = new Intent(MainActivity.this, Impostazioni.class
                );
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        Banner_A = new ArrayList<O_BannerModel>();

        // The startup request carries no target, so its reply only checks the app version and
        // opens nothing.
        avviaActivity="";
        leggiUser();
        leggiParametri();
        leggiBanner();

    }

    @Override
    protected void onDestroy() {
        // The road animation repeats forever: it stops with the screen.
        animator.cancel();
        super.onDestroy();
    }

    private void showIndividualeDialog() {
        // Builds a dialog with two buttons: call opens the number sheet, and pay follows the same
        // parameter and version flow as the home tiles.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(null);
        builder.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.layout_viaggio_individuale, null);

        // The stored client value fixes the order of the two numbers when it is "1" or "2"; any
        // other value makes the order random.
        String cliente = PutSetClienteStorage.leggiCliente(this);

        if (cliente.equals("1")) {
            numeroTelefonico1 = "3330000001";
            testoTelefono1 = "Servizio A 3330000001";
            numeroTelefonico2 = "3330000002";
            testoTelefono2 = "Servizio B 3330000002";
        } else {
            if (cliente.equals("2")) {
                numeroTelefonico1 = "3330000002";
                testoTelefono1 = "Servizio B 3330000002";
                numeroTelefonico2 = "3330000001";
                testoTelefono2 = "Servizio A 3330000001";
            } else {
                // nextInt(3) + 1 yields 1, 2 or 3. Values 1 and 2 keep the first order and 3 swaps
                // it, so the first order comes up two times in three.
                int randomNumber = new Random().nextInt(3) + 1;
                if (randomNumber == 1 || randomNumber == 2) {
                    numeroTelefonico1 = "3330000001";
                    testoTelefono1 = "Servizio A 3330000001";
                    numeroTelefonico2 = "3330000002";
                    testoTelefono2 = "Servizio B 3330000002";
                } else {
                    numeroTelefonico1 = "3330000002";
                    testoTelefono1 = "Servizio B 3330000002";
                    numeroTelefonico2 = "3330000001";
                    testoTelefono2 = "Servizio A 3330000001";
                }
            }
        }

        TextView textRiga1, textRiga2, textRiga3, textRiga4;

        textRiga1 = view.findViewById(R.id.textRiga1);
        textRiga2 = view.findViewById(R.id.textRiga2);
        textRiga3 = view.findViewById(R.id.textRiga3);
        textRiga4 = view.findViewById(R.id.textRiga4);

        setTextView(textRiga1);
        setTextView(textRiga2);
        setTextView(textRiga3);
        setTextView(textRiga4);

        btnChiama = view.findViewById(R.id.btnChiama);
        btnPaga = view.findViewById(R.id.btnPaga);

        //specifico gli angoli da rendere circolari
        //Il valore delle coordinate rappresenta l'ampiezza del raggio della circonferenza
        btnChiama.setCornerRadius(30);
        btnPaga.setCornerRadius(30);

        btnChiama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call permission is checked before the sheet opens; onOtherButtonClick checks
                // it again before dialing.
                if(Permessi.getPermissionsRequestCallPhone(MainActivity.this)==PackageManager.PERMISSION_GRANTED) {
                    showActionSheet(v);
                    dialog.dismiss();
                }
                else Permessi.setPermissionsRequestCallPhone(MainActivity.this);
            }
        });
        // Same flow as the storage-gated home tiles, with target "PT". It is reached from inside
        // this dialog, which stays open while parameters load.
        btnPaga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Permessi.getPermissionsRequestWriteExternalStorage(MainActivity.this)==PackageManager.PERMISSION_GRANTED)
                {
                    if (Common.parametri==null) {
                        avviaActivity="PT";
                        leggiUser();
                        leggiParametri();
                    } else {
                        if (!verificaReleaseApp()) {
                            messaggioAppNonAggiornata();
                        } else {
                            avviaActivity ="PT";
                            intentAvviaActivity();
                        }
                    }
                }
                else Permessi.setPermissionsRequestWriteExternalStorage(MainActivity.this);
            }
        });


        builder.setView(view);
        // The title view is looked up by its platform resource name only after show(), when the
        // dialog's views exist.
        dialog = builder.show();
        int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView textTitle = dialog.findViewById(titleId);
        textTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textTitle.setTypeface(Typeface.DEFAULT_BOLD);

    }

    private void showActionSheet(View v) {
        // The two labels appear in the order chosen in showIndividualeDialog, and this activity
        // receives the choice as the listener.
        ActionSheet.createBuilder(v.getContext(), getSupportFragmentManager())
                .setCancelButtonTitle(R.string.annulla)
                .setOtherButtonTitles(testoTelefono1, testoTelefono2)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(final ActionSheet actionSheet, final int index) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        // Index 0 is the first label and dials the first number; any other index dials the second
        // number.
        if (index == 0) {
            intent.setData(Uri.parse("tel:" + numeroTelefonico1));
        } else {
            intent.setData(Uri.parse("tel:" + numeroTelefonico2));
        }
        // ACTION_CALL dials without asking the user and requires CALL_PHONE; if the permission was
        // revoked after the button check, the choice is dropped silently.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    private void leggiParametri() {
        // When offline, the user gets the not-online alert and no request is made, so any stored
        // target stays unopened.
        if (isOnline.isOnline(MainActivity.this)) {
            try {
                runParametri();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(MainActivity.this);
        }
    }

    private void runParametri() throws Exception {

        // Reset so that flags and messages from an earlier request don't carry into this one.
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(MainActivity.this);
        progress.setMessage(getResources().getString(R.string.inizializza_));
        // Not cancelable: the dialog stays on screen until one of the reply paths dismisses it.
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // id_gest is always sent as "0"; the language value comes from Lingua's locale setting.
        RequestBody formBody = new FormBody.Builder()
                .add("id_gest", "0")
                .add("id_utente", id_utente)
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();
        Request request = new Request.Builder()
                .url(Config.servizio_parametri)
                .post(formBody)
                .build();

        // enqueue returns at once; both callbacks run later on OkHttp's worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog closes and an info toast reports the error; no
                // screen is launched and no version check runs.
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_lettura_dei_parametri);
                Messaggio.toastyMessageUi(MainActivity.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response body on every path through this callback.
                try (ResponseBody responseBody = response.body()) {
                    // isSuccessful accepts codes 200 to 299, while the branch below accepts only
                    // 200, so a 204 reply is still treated as an error.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        errore = true;
                        response.message();
                        response.body().string();
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_leggere_i_parametri);
                    } else {
                        if (response.code() == 200) {
                            // Get response body
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Every key is read before the assignment, so a missing key throws
                                // before Common.parametri changes; the earlier value, null on the
                                // first load, is kept.
                                Common.parametri = new O_Parametri(
                                        jsonObject.getString("ore_limite_disd"),
                                        jsonObject.getString("ore_limite_pren"),
                                        jsonObject.getString("num_posti_max"),
                                        jsonObject.getString("id_pag_gest_unico"),
                                        jsonObject.getString("test_pagamenti"),
                                        jsonObject.getString("tokenization_key"),
                                        jsonObject.getString("url_pdf_orari_traghetti"),
                                        jsonObject.getString("url_pdf_orari_navette"),
                                        jsonObject.getString("url_pdf_condizioni"),
                                        jsonObject.getString("min_ver_app"),
                                        jsonObject.getString("url_pagaNavetta"),
                                        jsonObject.getString("url_pagaTaxi"),
                                        jsonObject.getString("url_pdf_privacy")
                                );
                            } catch (Exception e) {
                                errore = true;
                                tipoToasty = "I";
                                // The exception's own text becomes the toast message.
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
                    // Toasts, the version dialog and starting an activity are UI work, so the
                    // outcome is posted to the main thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (tipoToasty.equals("I"))
                                Messaggio.toastyMessage(MainActivity.this, Messaggio.ToastyTipo.info, msgToasty);
                            else if (tipoToasty.equals("S"))
                                Messaggio.toastyMessage(MainActivity.this, Messaggio.ToastyTipo.success, msgToasty);

                            // With a target set, an outdated app gets the update dialog instead of
                            // the screen; with no target, the update dialog is the only thing that
                            // can appear.
                            if (errore.equals(false)) {
                                if (!avviaActivity.equals("")) {
                                    if (Common.parametri!=null) {
                                        if (!verificaReleaseApp()) {
                                            messaggioAppNonAggiornata();
                                        } else {
                                            intentAvviaActivity();
                                        }
                                    }
                                } else {
                                    if (Common.parametri!=null) {
                                        if (verificaReleaseApp()==false) messaggioAppNonAggiornata();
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
     * Applies the shared body style to each text line of the individual-trip dialog; the font
     * asset is loaded again on every call.
     */
    private void setTextView(TextView textview) {
        textview.setTextColor(getResources().getColor(R.color.grigio));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textview.setTypeface(null, Typeface.NORMAL);
        textview.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf"));
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textview.setLetterSpacing(0.09f);
        }
    }

    private void leggiBanner() {
        // When offline, banners are skipped without the not-online alert that parameter loading
        // shows.
        if (isOnline.isOnline(MainActivity.this)) {
            try {
                runBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills Banner_A with the active banners, then shows them in the pager on the UI thread.
     */
    private void runBanner() throws Exception {
        erroreBanner = false;
        tipoToastyBanner = "";
        msgToastyBanner = "";

        // A plain GET; the reply is expected to be a JSON array of entries whose fields sit under
        // "acf".
        Request request = new Request.Builder()
                .url(Config.servizio_elenco_banner_commerciali)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                erroreBanner = true;
                tipoToastyBanner = "I";
                msgToastyBanner = getResources().getString(R.string.errore_nella_lettura_dei_banner);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        erroreBanner = true;
                        response.message();
                        response.body().string();
                        tipoToastyBanner = "I";
                        msgToastyBanner = getResources().getString(R.string.impossibile_leggere_i_banner);
                    } else {
                        if (response.code() == 200) {
                            // Get response body
                            String result = response.body().string();
                            try {
                                JSONArray array = new JSONArray(result);
                                // Only rows whose acf.attivo is true are kept, and ord_vis arrives
                                // as a string that is parsed to an int for ordering. A bad row
                                // throws and ends the loop, so rows added before it stay in the
                                // list.
                                for (int i = 0; i < array.length(); i++) {
                                    O_BannerModel obj = new O_BannerModel();
                                    JSONObject row = array.getJSONObject(i);
                                    if (row.getJSONObject("acf").getBoolean("attivo")) {
                                        obj.setLinkImage(row.getJSONObject("acf").getString("immagine"));
                                        obj.setUrlSito(row.getJSONObject("acf").getString("link"));
                                        obj.setAttivo(row.getJSONObject("acf").getBoolean("attivo"));
                                        obj.setOrdine(Integer.parseInt(row.getJSONObject("acf").getString("ord_vis")));
                                        Banner_A.add(obj);
                                    }
                                }
                            } catch (Exception e) {
                                erroreBanner = true;
                                msgToastyBanner = getResources().getString(R.string.impossibile_leggere_i_banner);
                                e.printStackTrace();
                            }
                            // Posted even after a parse error, so the pager shows whatever was
                            // collected. The adapter sorts before it is attached, and then
                            // auto-scroll starts.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter = new FullScreenImageAdapter(MainActivity.this, Banner_A, false);
                                    adapter.sortByOrdVis();
                                    viewPager.setAdapter(adapter);
                                    viewPager.startAutoScroll();
                                }
                            });
                        } else {
                            erroreBanner = true;
                            tipoToastyBanner = "I";
                            msgToastyBanner = getResources().getString(R.string.impossibile_leggere_i_banner);
                        }
                    }
                }
            }
        });
    }
    private void intentAvviaActivity()
    {
        // Each code maps to the click that set it: RV comes from relativeCollettivo, PV from
        // relativePianifica, PT from btnPaga and MB from relativeBiglietti. Any other value,
        // including empty, opens nothing.
        switch (avviaActivity) {
            case "RV":
                startActivity(new Intent(MainActivity.this, RicercaViaggio.class));
                break;
            case "PV":
                startActivity(new Intent(MainActivity.this, PianificaViaggioIntro.class));
                break;
            case "PT":
                startActivity(new Intent(MainActivity.this, TaxiDatiViaggioActivity.class));
                break;
            case "MB":
                startActivity(new Intent(MainActivity.this, MieiBiglietti.class));
                break;
            default:
                break;
        }
    }
    private void leggiUser(){
        // Reads the object stored under "user"; when none is stored, the id falls back to "0".
        user = Paper.book().read("user");
        if (user != null) id_utente = user.getId_utente();
        else id_utente = "0";
    }

    /**
     * Returns false while parameters are missing, so a caller gets true only after a successful
     * load.
     */
    private boolean verificaReleaseApp() {
        Boolean valido = false;
        int ver_app_inst = 0;

        if (Common.parametri!=null) {
            // installed app version
            ver_app_inst = 4;
            // min_ver_app is parsed as an integer and compared with the installed value of 4: a
            // minimum of "4" or lower passes, while "5" fails and brings up the update dialog. A
            // non-numeric value throws NumberFormatException.
            valido = ver_app_inst >= Integer.valueOf(String.valueOf(Common.parametri.getMin_ver_app())) ? true : false;
        }

        return valido;
    }
    private void messaggioAppNonAggiornata() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.attenzione_);
        builder.setMessage(getResources().getString(R.string.la_tua_app_non_e_aggiornata) + "\n" +
                getResources().getString(R.string.ti_preghiamo_di_scaricare_la_nuova_versione_per_continuare_a_utilizzarla));
        // Not cancelable by the back key or an outside touch; only the two buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.aggiorna_ora, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                final String appPackageName = getPackageName();
                // Tries the store app's market: URI first, and opens the store's web listing when
                // no app can handle that URI.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
