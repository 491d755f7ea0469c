/*
 * Collects a travel date and time for the route held in Common.currentTratta, asks a web service
 * for matching rides and opens the results screen with them. onCreate labels the time card from
 * the route code, and the two picker callbacks fill Data_2 and Ora, which the proceed button
 * requires before storing them on the shared route and calling elencoCorse. runElencoCorse turns
 * the route code into a departure/arrival time window and posts it as a form. It then parses the
 * JSON reply into Corsa_A on OkHttp's thread and hands the outcome, through the tipoToasty and
 * msgToasty fields, to a UI-thread Runnable that shows a message and opens
 * PianificaViaggioRisultati when rides were found.
 */
package ixtavel.dibepoma;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_corsa;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Data;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.isOnline;

/**
 * Registers itself as the listener for both pickers, so the chosen values come back through
 * onDateSet and onTimeSet.
 */
public class PianificaViaggioDettagli extends AppCompatActivity implements  TimePickerDialog.OnTimeSetListener,
                                                                            DatePickerDialog.OnDateSetListener {

    private Toolbar toolbar;
    private CardView cardData;
    private CardView cardOra;
    private TextView textDataDesc;
    private TextView textData;
    private TextView textOraDesc;
    private TextView textOra;
    private ImageView imageFreccia;
    private ImageView imageFreccia2;
    /**
     * Tints both arrow images; built once in onCreate from the two colour resources.
     */
    private ColorFilter cf;
    private FButton btnProcedi;

    /**
     * Picked date as dd/MM/yyyy, empty until onDateSet runs; the proceed button refuses to search
     * while it is empty.
     */
    private String Data_2 = "";
    /**
     * Picked time as HH:mm on a 24-hour clock, empty until onTimeSet runs.
     */
    private String Ora = "";
    /**
     * Departure or arrival word chosen in onCreate from the route code and appended to both picker
     * titles; stays empty for codes other than the four handled.
     */
    private String testoOra = "";

    /**
     * One client reused for every search request made by this activity.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Created in runElencoCorse and set back to null once the reply or failure has been handled.
     */
    private ProgressDialog progress = null;
    /**
     * Message kind read by the UI-thread Runnable: "I" shows an info toast, "S" a success toast,
     * anything else shows nothing.
     */
    private String tipoToasty = "";
    private String msgToasty = "";
    /**
     * Rides parsed from the reply; recreated empty on each press of the proceed button, and its
     * size decides whether the results screen opens.
     */
    private ArrayList<O_corsa> Corsa_A = null;
    /**
     * Reset at the start of each search and set true on every failure path of it.
     */
    private Boolean errore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pianifica_viaggio_dettagli);

        //TOOLBAR
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because the toolbar was installed on the line above; the Up
        // arrow enabled next is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(R.string.dettagli);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int colorNero = getResources().getColor(R.color.nero);
        int colorBianco = getResources().getColor(R.color.bianco);
        // Each channel becomes source × colorNero / 255 + colorBianco, clamped; if colorNero is
        // black, every pixel turns into colorBianco.
        cf = new LightingColorFilter(colorNero, colorBianco);

        //ELEMENTI
        cardData = findViewById(R.id.cardData);
        cardOra = findViewById(R.id.cardOra);
        textDataDesc = findViewById(R.id.textDataDesc);
        textData = findViewById(R.id.textData);
        textOraDesc = findViewById(R.id.textOraDesc);
        textOra = findViewById(R.id.textOra);
        imageFreccia = findViewById(R.id.imageFreccia);
        imageFreccia2 = findViewById(R.id.imageFreccia2);

        imageFreccia.setColorFilter(cf);
        imageFreccia2.setColorFilter(cf);

        btnProcedi = findViewById(R.id.btnProcedi);
        btnProcedi.setCornerRadius(30);

        // The four route codes pair up: AP and CP ask for a departure time from the origin, PA and
        // PC for an arrival time at the destination; any other code keeps the layout's labels and
        // leaves testoOra empty.
        if (Common.currentTratta.getCod_tratta().equals("AP")) {
            testoOra = getResources().getString(R.string.partenza);
            textOraDesc.setText(getResources().getString(R.string.ora_partenza) + " " + Common.currentTratta.getDescr_da().toUpperCase());
            textOra.setText(getResources().getString(R.string.seleziona_l_ora_in_cui_vuoi_partire_da_) + " " + Common.currentTratta.getDescr_da());
        } else if (Common.currentTratta.getCod_tratta().equals("PA")) {
            testoOra = getResources().getString(R.string.arrivo);
            textOraDesc.setText(getResources().getString(R.string.ora_arrivo) + " " + Common.currentTratta.getDescr_a().toUpperCase());
            textOra.setText(getResources().getString(R.string.seleziona_l_ora_in_cui_vuoi_arrivare_a_) + " " + Common.currentTratta.getDescr_a());
        } else if (Common.currentTratta.getCod_tratta().equals("CP")) {
            testoOra = getResources().getString(R.string.partenza);
            textOraDesc.setText(getResources().getString(R.string.ora_partenza) + " " + Common.currentTratta.getDescr_da().toUpperCase());
            textOra.setText(getResources().getString(R.string.seleziona_l_ora_in_cui_vuoi_partire_da_) + " " + Common.currentTratta.getDescr_da());
        } else if (Common.currentTratta.getCod_tratta().equals("PC")) {
            testoOra = getResources().getString(R.string.arrivo);
            textOraDesc.setText(getResources().getString(R.string.ora_arrivo) + " " + Common.currentTratta.getDescr_a().toUpperCase());
            textOra.setText(getResources().getString(R.string.seleziona_l_ora_in_cui_vuoi_arrivare_a_) + " " + Common.currentTratta.getDescr_a());
        }

        cardData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on today's date; Data returns the parts as strings, and the month is
                // lowered by one because the picker counts months from 0.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        PianificaViaggioDettagli.this,
                        Integer.valueOf(Data.riportaAnnoCorrente()).intValue(),
                        Integer.valueOf(Data.riportaMeseCorrente()).intValue()-1,
                        Integer.valueOf(Data.riportaGiornoCorrente()).intValue()
                );

                dpd.setTitle(getResources().getString(R.string.seleziona_la_data_di) + " " + testoOra);
                // Today is the earliest selectable date, so past days cannot be picked.
                dpd.setMinDate(new GregorianCalendar(Integer.valueOf(Data.riportaAnnoCorrente()).intValue(),
                                                    Integer.valueOf(Data.riportaMeseCorrente()).intValue() - 1,
                                                    Integer.valueOf(Data.riportaGiornoCorrente()).intValue()));
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        cardOra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the current hour and minute with seconds at 0; the final true selects
                // the 24-hour clock.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        PianificaViaggioDettagli.this,
                        Integer.valueOf(Data.riportaOraCorrente()).intValue(),
                        Integer.valueOf(Data.riportaMinutiCorrenti()).intValue(),
                        0,
                        true
                );

                tpd.setTitle(getResources().getString(R.string.seleziona_l_ora_di) + " " + testoOra);
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });

        btnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values must have been picked; they are copied onto the shared route before
                // the search so later screens can read them.
                if (!Data_2.equals("") && !Ora.equals("")) {
                    Common.currentTratta.setData(Data_2);
                    Common.currentTratta.setOra(Ora);

                    // A fresh list per search keeps rides from an earlier search from being shown
                    // again.
                    Corsa_A = new ArrayList<O_corsa>();

                    //RICERCA DELLE CORSE SU SERVER
                    elencoCorse();
                } else {
                    Messaggio.toastyMessage(PianificaViaggioDettagli.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_la_data_e_l_ora_per_continuare));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow arrives as android.R.id.home and is handled like Back.
        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through tornaIndietro so the reverse slide plays; returning true stops the
        // default handling, while other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro() {
        finish();
        // Called right after finish, so it sets the animation used while this screen closes.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // %02d pads to two digits, so hour 9 and minute 5 become "09:05"; the same string goes to
        // the label and to Ora.
        textOra.setText(String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute));

        Ora = String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from 0, hence the +1: dayOfMonth 5 and monthOfYear 2 give "05/03/"
        // followed by the year. textData keeps this text because runElencoCorse reads it.
        textData.setText(String.format("%02d",dayOfMonth) + "/" + String.format("%02d",(monthOfYear + 1)) + "/" + year);

        Data_2 = String.format("%02d",dayOfMonth) + "/" + String.format("%02d",(monthOfYear + 1)) + "/" + year;
    }


    private void elencoCorse() {
        // When offline no request is made and a not-online alert is shown; an exception while
        // setting up the request is only printed.
        if (isOnline.isOnline(PianificaViaggioDettagli.this)) {
            try {
                runElencoCorse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(PianificaViaggioDettagli.this);
        }
    }

    private void runElencoCorse() throws Exception {
        // Result fields are reset so a message left from a previous search is not shown again.
        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(PianificaViaggioDettagli.this);
        progress.setMessage(getResources().getString(R.string.ricerca_corse_));
        // Not cancelable, so the user waits until the network callback dismisses it.
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        String ora_part = "";
        String ora_max_arrivo = "";

        // Builds the window sent to the server: for AP/CP the picked time is the earliest
        // departure and the day runs to 23:59; for PA/PC departures start at 00:00 and the picked
        // time is the latest arrival. Example: PA with Ora 14:30 sends ora_part 00:00 and
        // ora_max_arrivo 14:30. Other codes send both empty.
        if (Common.currentTratta.getCod_tratta().equals("AP")) {
            ora_part = Ora;
            ora_max_arrivo = "23:59";
        } else if (Common.currentTratta.getCod_tratta().equals("PA")) {
            ora_part = "00:00";
            ora_max_arrivo = Ora;
        } else if (Common.currentTratta.getCod_tratta().equals("CP")) {
            ora_part = Ora;
            ora_max_arrivo = "23:59";
        } else if (Common.currentTratta.getCod_tratta().equals("PC")) {
            ora_part = "00:00";
            ora_max_arrivo = Ora;
        }

        //CHIAMATA DI RICERCA CORSE
        FormBody formBody = new FormBody.Builder()
                .add("cod_tratta", Common.currentTratta.getCod_tratta())
                .add("data_viaggio", Data.riportaDataPerServer(textData.getText().toString()))
                .add("ora_max_arrivo",ora_max_arrivo)
                .add("ora_part",ora_part)
                .add("lingua",Lingua.LinguaLocaleImpostata())
                .build();

        // The form posted here carries the route code, the date converted by
        // Data.riportaDataPerServer from textData's text (the same dd/MM/yyyy value as Data_2),
        // the time window and the current locale language.
        Request request = new Request.Builder()
                .url(Config.servizio_elenco_pianifica_viaggio)
                .post(formBody)
                .build();

        // enqueue runs these callbacks off the UI thread. Only the Runnables posted with
        // runOnUiThread show messages or start the results screen.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                // On failure Corsa_A stays empty and no results screen opens; the message goes out
                // through toastyMessageUi, because the Runnable below runs only when a response
                // arrives.
                progress.dismiss();
                progress = null;

                //ERRORE
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nel_servizio_pianifica_viaggio_riprova_piu_tardi);
                Messaggio.toastyMessageUi(PianificaViaggioDettagli.this, Messaggio.ToastyTipo.info, msgToasty);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // try-with-resources closes the body when the block ends, whichever branch ran.
                try (ResponseBody responseBody = response.body()) {

                    // A non-2xx status reads and discards the body and sets the generic
                    // search-failure message.
                    if (!response.isSuccessful()) {

                        progress.dismiss();
                        progress = null;

                        response.message();
                        response.body().string();

                        // ERRORE
                        errore =  true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_corse);
                    } else {

                        // Only status 200 is parsed; other 2xx codes such as 204 fall through to
                        // the generic error message below.
                        if (response.code() == 200) {
                            // VALORE RISPOSTA SERVIZIO
                            String respostaServizio = response.body().string();

                            try {
                                JSONObject jsonObj = new JSONObject(respostaServizio);
                                // Rides are read only when esito is OK and num_corse, sent as a
                                // string, is above 0; otherwise motivo_errore becomes the message.
                                // A missing key or a non-numeric num_corse throws and lands in the
                                // catch.
                                if (jsonObj.getString("esito").equals("OK") && Integer.valueOf(jsonObj.getString("num_corse")) > 0) {
                                    JSONArray corse = jsonObj.getJSONArray("ele_corse");

                                    for (int i = 0; i < corse.length(); i++) {
                                        O_corsa dCorsa = new O_corsa();

                                        JSONObject c = corse.getJSONObject(i);

                                        dCorsa.setData_partenza(c.getString("data_partenza"));
                                        dCorsa.setOra_partenza(c.getString("ora_partenza"));
                                        dCorsa.setId_fermata_partenza(c.getString("id_fermata_partenza"));
                                        dCorsa.setDescr_fermata_partenza(c.getString("descr_fermata_partenza"));
                                        dCorsa.setOra_arrivo(c.getString("ora_arrivo"));
                                        dCorsa.setId_fermata_arrivo(c.getString("id_fermata_arrivo"));
                                        dCorsa.setDescr_fermata_arrivo(c.getString("descr_fermata_arrivo"));
                                        dCorsa.setDirezione(c.getString("direzione"));

                                        // The cost is parsed and re-rendered through Double, so
                                        // "12" is stored as "12.0" and "7.50" as "7.5".
                                        dCorsa.setCosto_biglietto(String.valueOf(Double.valueOf(c.getString("costo_biglietto"))));

                                        dCorsa.setNum_posti_totali(c.getString("num_posti_totali"));
                                        dCorsa.setNum_posti_prenotati(c.getString("num_posti_prenotati"));
                                        dCorsa.setId_corsa(c.getString("id_corsa"));
                                        dCorsa.setId_gest(c.getString("id_gest"));
                                        dCorsa.setSw_aerop(c.getString("sw_aerop"));
                                        dCorsa.setData_part_str(c.getString("data_part_str"));
                                        dCorsa.setOra_part_str(c.getString("ora_part_str"));
                                        dCorsa.setOra_arr_str(c.getString("ora_arr_str"));
                                        dCorsa.setOra_part_CF_str(c.getString("ora_part_CF_str"));
                                        dCorsa.setOra_arrivo_CF_str(c.getString("ora_arrivo_CF_str"));

                                        Corsa_A.add(dCorsa);
                                    }
                                } else {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = jsonObj.getString("motivo_errore");
                                }
                            } catch (Exception e) {
                                // Records the exception text but leaves tipoToasty unchanged; if
                                // nothing was added to the list, the check below replaces both
                                // with the no-rides message.
                                errore = true;
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }

                            // An empty list after parsing, whatever the cause, ends with the
                            // no-rides info message, which also replaces any motivo_errore from
                            // the server.
                            if (Corsa_A.size() == 0) {
                                //NESSUNA CORSA DISPONIBILE
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = getResources().getString(R.string.non_esistono_corse_disponibili);
                            }
                        } else {
                            // ERRORE
                            errore =  true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_corse);
                        }

                        // The dialog is closed here or in the non-success branch before the UI
                        // Runnable is posted.
                        progress.dismiss();
                        progress = null;
                    }

                    // Posted for both successful and unsuccessful replies: it shows the toast
                    // chosen above and opens the results screen only when at least one ride was
                    // parsed.
                    PianificaViaggioDettagli.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // MESSAGE
                            if (tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(PianificaViaggioDettagli.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(PianificaViaggioDettagli.this, Messaggio.ToastyTipo.success, msgToasty);
                            }

                            if (Corsa_A.size() > 0) {
                                Intent intent = new Intent(PianificaViaggioDettagli.this, PianificaViaggioRisultati.class);
                                // An ArrayList matches the Serializable overload of putExtra, so
                                // the whole list travels under the key CORSA.
                                intent.putExtra("CORSA",Corsa_A);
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
