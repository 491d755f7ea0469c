/*
 * Collects a coach-trip search: an outbound date and time, a departure and an arrival stop, an
 * optional return time on the outbound day, and a seat count, then asks a web service for matching
 * runs and opens CorsePartenza with them. Choosing the outbound date clears the return time and
 * both stops and starts a holiday check; the departure list is fetched only after that check has
 * answered "NO", and the arrival list is fetched for the chosen departure stop. Each of the four
 * requests goes through a wrapper that checks connectivity, then shows a ProgressDialog and posts
 * a form with OkHttp. The callbacks report back through the shared fields tipoToasty and
 * msgToasty. The search button validates the choices, fetches outbound runs and, when the return
 * switch is on, chains a second fetch with the two stops swapped before navigating. The chosen
 * trips are also stored in Common for later screens.
 */
package ixtavel.dibepoma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.shawnlin.numberpicker.NumberPicker;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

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
import ixtavel.dibepoma.oggetti.O_Viaggio_Andata;
import ixtavel.dibepoma.oggetti.O_Viaggio_Ritorno;
import ixtavel.dibepoma.oggetti.O_corsa;
import ixtavel.dibepoma.oggetti.O_fermata;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.ChangeColor;
import ixtavel.dibepoma.utilita.Data;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.isOnline;

/**
 * Implements TimePickerDialog.OnTimeSetListener so that the return-time picker, opened with this
 * activity as its listener, reports the chosen hour and minute to onTimeSet.
 */
public class RicercaViaggio extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private Toolbar toolbar;

    private CardView cardDataOraAndata;
    /**
     * Visible only while the return switch is on; the switch listener toggles it between VISIBLE
     * and GONE.
     */
    private CardView cardDataOraRitorno;
    private CardView cardNumeriPosti;
    /**
     * Starts the run search; its listener runs verificaDatiCorretti before any request is made.
     */
    private FButton btnCerca;

    /**
     * The text of this label is also the test used by the return card and the switch: while it
     * still contains the R.string.seleziona word, no outbound date counts as chosen.
     */
    private TextView textDataOraAndataSelz;
    private TextView textDataOraRitornoSelz;
    private TextView textNumeroPostiSelez;

    /**
     * A single fragment serves the outbound date and time; onCreate reuses the instance the
     * fragment manager restored under TAG_DATETIME_FRAGMENT, or else builds a new one.
     */
    private SwitchDateTimeDialogFragment dateTimeFragment;
    /**
     * Receives each picker dialog built by alertPartenza, alertArrivo and alertNumeroPosti; each
     * new dialog replaces the previous reference.
     */
    private AlertDialog dialogSelezione;

    private static final String TAG = "Sample";
    /**
     * The same tag is used to show the fragment and to look it up again in onCreate, so the two
     * must stay equal.
     */
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";

    /**
     * Set to "A" by the outbound card just before the date-time fragment opens, and to "R" by the
     * return card before the time picker opens; the fragment's positive and neutral buttons read
     * it to choose which group of fields to write or clear.
     */
    private String DataAR = "A";  // indica quale tra Andata e Ritorno selezionare
    /**
     * Set to "P" or "A" just before elencoFermate. runElencoFermate() uses it to choose which stop
     * id to send, and the callback uses it to choose which dialog to open.
     */
    private String SelezPartenzaArrivo = ""; // indica quale tra Partenza e Arrivo selezionare
    /**
     * The label texts of both stop views are copied as stop names into the O_Viaggio_Andata and
     * O_Viaggio_Ritorno objects saved in Common.
     */
    private TextView textLuogoPartenzaSelez;
    private TextView textLuogoArrivoSelez;
    /**
     * Copied into Common.Viaggio_AR after a successful outbound search, where it also decides
     * whether the return search runs next.
     */
    private Boolean AR = false; // false per solo ANDATA; true per ANDATA/RITORNO

    /**
     * Keys for the saved-state Bundle; only the two date labels are saved, while the string fields
     * behind them start again from their empty defaults in a new instance, so verificaDatiCorretti
     * asks for the outbound date again.
     */
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    private static final String STATE_TEXTVIEW_RITORNO = "STATE_TEXTVIEW_RITORNO";

    /**
     * One client for the activity, shared by the stop, holiday and run requests.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Created and shown by each run* method and dismissed and set to null by that request's
     * callback; being a single field, each new request replaces the reference.
     */
    private ProgressDialog progress = null;
    /**
     * "I" makes the callbacks' UI runnable show msgToasty as an info toast and "S" as a success
     * toast; any other value, including the "" set at the start of each request, shows nothing.
     */
    private String tipoToasty = "";
    private String msgToasty = "";
    /**
     * Replaced by an empty list before each stop request; the callback appends to it, and the two
     * stop pickers use the picker position as an index into it.
     */
    private ArrayList<O_fermata> Fermata_A = null;
    /**
     * Both run lists are replaced by empty lists before each search; a filled list ends with a
     * closing entry whose data_partenza is "FINE".
     */
    private ArrayList<O_corsa> Corsa_A = null;
    private ArrayList<O_corsa> Corsa_R = null;
    /**
     * Stop ids as sent by the server; "" means none chosen. The arrival card also checks for "-1",
     * which this code never assigns itself: it can only arrive as an id picked from the server's
     * list.
     */
    private String id_fermata_selezionata_partenza = "";
    private String id_fermata_selezionata_arrivo = "";
    /**
     * Set from the date-time fragment as "dd/MM/yyyy HH:mm", with the date alone in "dd/MM/yyyy"
     * and the time alone in "HH:mm"; the return fields use the same formats.
     */
    private String data_ora_andata_selezionata = "";
    private String data_andata_selezionata = "";
    private String ora_andata_selezionata = "";
    private String data_ora_ritorno_selezionata = "";
    private String data_ritorno_selezionata = "";
    private String ora_ritorno_selezionata = "";
    /**
     * Decimal string of the seat picker value; it is sent to the run service and multiplied into
     * each run's ticket cost.
     */
    private String numero_posti_selezionati = "";
    /**
     * "" means not checked or the check failed, "NO" a working day, and "SI" a holiday; the
     * departure card refuses to load stops unless the value is "NO".
     */
    private String data_festiva = "";
    private Boolean errore = false;

    /**
     * Wires every view and listener, restores the two date labels, sizes the bottom filler to the
     * screen, configures the date-time fragment, and finally shows the notice dialog, which
     * therefore appears on every creation, including after a rotation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricerca_viaggio);

        // toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the previous line, so the title and
        // back arrow land on it.
        getSupportActionBar().setTitle(R.string.acquista_biglietto);
        // The arrow arrives in onOptionsItemSelected as android.R.id.home and finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // freccia indietro x tornare all'activity precedente

        // Run before any listener can show a toast.
        Messaggio.configToasty(RicercaViaggio.this);

        textLuogoPartenzaSelez = findViewById(R.id.textLuogoPartenzaSelez);
        textLuogoArrivoSelez = findViewById(R.id.textLuogoArrivoSelez);
        textDataOraAndataSelz = findViewById(R.id.textDataOraAndataSelz);
        textDataOraRitornoSelz = findViewById(R.id.textDataOraRitornoSelz);
        textNumeroPostiSelez = findViewById(R.id.textNumeroPostiSelez);

        btnCerca = findViewById(R.id.btnCerca);
        btnCerca.setCornerRadius(30);

        // Only the two date labels are restored; stops, seat count and the string fields behind
        // the labels keep their defaults.
        if (savedInstanceState != null) {
            textDataOraAndataSelz.setText(savedInstanceState.getCharSequence(STATE_TEXTVIEW));
            textDataOraRitornoSelz.setText(savedInstanceState.getCharSequence(STATE_TEXTVIEW_RITORNO));
        }

        // setLetterSpacing exists only from API 21 (Lollipop), so older devices skip the extra
        // spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textLuogoPartenzaSelez.setLetterSpacing(0.09f);
            textLuogoArrivoSelez.setLetterSpacing(0.09f);
            textDataOraAndataSelz.setLetterSpacing(0.09f);
            textDataOraRitornoSelz.setLetterSpacing(0.09f);
            textNumeroPostiSelez.setLetterSpacing(0.09f);
        }

        cardDataOraAndata = findViewById(R.id.cardDataOraAndata);
        cardDataOraRitorno = findViewById(R.id.cardDataOraRitorno);
        cardNumeriPosti = findViewById(R.id.cardNumeriPosti);

        RelativeLayout mRelativePartenza = findViewById(R.id.relativePartenza);
        RelativeLayout mRelativeArrivo = findViewById(R.id.relativeArrivo);

        mRelativePartenza.setOnClickListener(new View.OnClickListener() {
            // Three cases in order: no holiday check yet (or a failed one) gives a warning, a
            // holiday gives a different warning, and otherwise the departure list is fetched.
            @Override
            public void onClick(View v) {

                // Verifica che sia stata selezionata una data partenza
                if (data_festiva.equals(""))
                    Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.warning, getResources().getString(R.string.selezionare_prima_la_data_di_partenza));
                else {
                    // Verifica se la data e' festiva
                    if (data_festiva.equals("SI"))
                        Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.warning, getResources().getString(R.string.per_la_data_selezionata_non_ci_sono_corse_essendo_una_festivita));
                    else {
                        // Must be set before elencoFermate, because runElencoFermate reads it to
                        // choose the stop id to send and the callback reads it to choose the
                        // dialog.
                        SelezPartenzaArrivo = "P";  // seleziona la partenza
                        // A fresh list, so stops from an earlier request do not pile up when the
                        // callback appends.
                        Fermata_A = new ArrayList<>();
                        elencoFermate();
                    }
                }
            }
        });

        mRelativeArrivo.setOnClickListener(new View.OnClickListener() {
            // The arrival list needs a departure id, so an empty id asks for the departure first
            // and "-1" reports that no timetable exists yet for the date.
            @Override
            public void onClick(View v) {

                // verifica che sia stato selezionato il luogo di partenza
                if (id_fermata_selezionata_partenza.equals("") || id_fermata_selezionata_partenza.equals("-1")) {

                    // non sono stati definiti gli orari per la data selezionata
                    if (id_fermata_selezionata_partenza.equals("-1"))
                        Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.warning, getResources().getString(R.string.non_sono_ancora_disponibili_orari_per_la_data_selezionata));
                    else
                        Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.warning, getResources().getString(R.string.selezionare_prima_il_luogo_di_partenza));
                } else {
                    SelezPartenzaArrivo = "A";
                    // Replaced for the same reason as the departure list: the callback appends to
                    // whatever list it finds.
                    Fermata_A = new ArrayList<>();
                    elencoFermate();
                }
            }
        });

        cardDataOraAndata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DataAR is set before the fragment opens so its buttons update the outbound
                // fields.
                DataAR = "A";  // seleziona andata
                dateTimeFragment.startAtCalendarView();
                // The picker opens on the current date and time; GregorianCalendar counts months
                // from 0, so the month value is lowered by one.
                dateTimeFragment.setDefaultDateTime(new GregorianCalendar(Integer.valueOf(Data.riportaAnnoCorrente()), Integer.valueOf(Data.riportaMeseCorrente()) - 1, Integer.valueOf(Data.riportaGiornoCorrente()),
                        Integer.valueOf(Data.riportaOraCorrente()), Integer.valueOf(Data.riportaMinutiCorrenti())).getTime());
                dateTimeFragment.show(getSupportFragmentManager(), TAG_DATETIME_FRAGMENT);
            }
        });

        cardDataOraRitorno.setOnClickListener(new View.OnClickListener() {
            // The return card only offers a time; the date comes from the outbound date in
            // onTimeSet, so an outbound date must exist first.
            @Override
            public void onClick(View v) {

                // verifica che sia stata selezionata una data/ora per l'andata
                if (textDataOraAndataSelz.getText().toString().contains(getResources().getString(R.string.seleziona)))
                    Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_la_data_e_ora_dell_andata_));
                else {
                    DataAR = "R";  // seleziona ritorno
                    // Opens the time picker at the current hour and minute, with seconds at 0 and
                    // in 24-hour mode; the result reaches onTimeSet through this activity.
                    TimePickerDialog tpd = TimePickerDialog.newInstance(RicercaViaggio.this, Integer.valueOf(Data.riportaOraCorrente()), Integer.valueOf(Data.riportaMinutiCorrenti()), 0, true);
                    tpd.setTitle(getResources().getString(R.string.seleziona_l_ora_di_ritorno));
                    tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                }
            }
        });

        cardNumeriPosti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertNumeroPosti();
            }
        });

        Switch mSwitchAR = findViewById(R.id.switchAR);
        mSwitchAR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Turning the switch on shows the return card; turning it off hides it and clears
            // every return field so a later one-way search carries no return time.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    AR = true;
                    cardDataOraRitorno.setVisibility(View.VISIBLE);

                    // se e' stata gia' selezionata la data dell'andata, inizializzo a void quella del ritorno (x obbligare a compilare):
                    if (!textDataOraAndataSelz.getText().toString().contains(getResources().getString(R.string.seleziona))) {
                        // With an outbound date already chosen, the return date is preset to it
                        // and the time cleared, so verificaDatiCorretti demands a new return time.
                        data_ora_ritorno_selezionata = "";
                        data_ritorno_selezionata = data_andata_selezionata;
                        ora_ritorno_selezionata = "";
                    }
                } else {
                    AR = false;
                    cardDataOraRitorno.setVisibility(View.GONE);

                    // inizializzo i campi ora del ritorno
                    textDataOraRitornoSelz.setText(getResources().getString(R.string.seleziona_l_ora_del_ritorno_));
                    data_ora_ritorno_selezionata = "";
                    data_ritorno_selezionata = "";
                    ora_ritorno_selezionata = "";
                }
            }
        });

        btnCerca.setOnClickListener(new View.OnClickListener() {
            // Validation runs before the run lists are replaced, so a failed check leaves the
            // previous lists untouched.
            @Override
            public void onClick(View v) {

                // avvia la ricerca delle corse
                if (verificaDatiCorretti()) {
                    // Both lists are renewed even for a one-way trip, so Corsa_R never keeps runs
                    // from an earlier search.
                    Corsa_A = new ArrayList<>();
                    Corsa_R = new ArrayList<>();
                    elencoCorseAndata();
                }
            }
        });

        // imposta l'altezza del fondo in base all'altezza dello schermo
        DisplayMetrics metrics = new DisplayMetrics();
        // Heights of up to 1920 pixels get a visible filler 90 dp high; taller screens get an
        // invisible filler whose height is 0, because aux stays 0.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        LinearLayout mLinearFondo = findViewById(R.id.linearFondo);
        int aux = 0;
        if (height <= 1920) {
            aux = 90;
            mLinearFondo.setVisibility(View.VISIBLE);
        } else {
            mLinearFondo.setVisibility(View.INVISIBLE);
        }
        // applyDimension turns dp into pixels by the screen density; with a density of 3, 90 dp
        // becomes 270 pixels.
        int altezzaLinearFondo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aux, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams mLinearFondoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, altezzaLinearFondo);
        mLinearFondo.setLayoutParams(mLinearFondoParams);

        // Gestione DateTimeDialogFragmento
        dateTimeFragment = (SwitchDateTimeDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DATETIME_FRAGMENT);
        // After a recreation the fragment manager may already hold the fragment; only when it does
        // not is a new one built, and the settings and listener below are applied to whichever
        // instance is used.
        if (dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    getResources().getString(R.string.seleziona_data_e_ora),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel)
            );
        }
        // The four formats are all applied to the same picked Date: one for the label, with an
        // unpadded day and a short month name in the device locale, and three zero-padded ones for
        // the strings sent to the server.
        final SimpleDateFormat formatoVisualizzato = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault());
        final SimpleDateFormat formatoDataOra = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        final SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        final SimpleDateFormat formatoOra = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // 24-hour mode, with a fixed earliest selectable date.
        dateTimeFragment.set24HoursMode(true);
        dateTimeFragment.setMinimumDateTime(new GregorianCalendar(2017, Calendar.JANUARY, 1).getTime());
        // Dates can be chosen up to the end of next year.
        dateTimeFragment.setMaximumDateTime(new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31).getTime());
        // Formato di giorno e mese
        try {
            // The fragment shows the day and the full month name; a pattern it rejects throws this
            // checked exception, which is only logged, leaving the fragment's default format.
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e(TAG, e.getMessage());
        }
        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener() {

            // OK writes the chosen date into either the outbound or the return fields, according
            // to DataAR.
            @Override
            public void onPositiveButtonClick(Date date) {
                // A new outbound date invalidates the return time and both stops, because the stop
                // lists are requested for the date; dataFestiva runs last, after
                // data_ora_andata_selezionata holds the new value it posts.
                if (DataAR.equals("A")) {
                    textDataOraAndataSelz.setText(formatoVisualizzato.format(date));
                    data_ora_andata_selezionata = formatoDataOra.format(date);
                    data_andata_selezionata = formatoData.format(date);
                    ora_andata_selezionata = formatoOra.format(date);

                    // annulla dati scelti in precedenza (ora di ritorno)
                    textDataOraRitornoSelz.setText(getResources().getString(R.string.seleziona_l_ora_del_ritorno_));
                    data_ora_ritorno_selezionata = "";
                    data_ritorno_selezionata = "";
                    ora_ritorno_selezionata = "";

                    // annulla dati scelti in precedenza (luoghi)
                    textLuogoPartenzaSelez.setText(getResources().getString(R.string.seleziona_il_luogo_di_partenza_));
                    id_fermata_selezionata_partenza = "";
                    textLuogoArrivoSelez.setText(getResources().getString(R.string.seleziona_il_luogo_di_arrivo_));
                    id_fermata_selezionata_arrivo = "";

                    // controllo se la data e' festiva
                    dataFestiva();
                } else {
                    // Reached only when DataAR is "R" while the fragment is showing; the return
                    // card normally uses the time picker and onTimeSet instead.
                    textDataOraRitornoSelz.setText(formatoVisualizzato.format(date));
                    data_ora_ritorno_selezionata = formatoDataOra.format(date);
                    data_ritorno_selezionata = formatoData.format(date);
                    ora_ritorno_selezionata = formatoOra.format(date);
                }
            }

            // Cancel leaves every field as it was.
            @Override
            public void onNegativeButtonClick(Date date) {

                // non fare niente se si clicca su Annulla
            }

            // The neutral button empties the side chosen by DataAR; stops and data_festiva keep
            // their values.
            @Override
            public void onNeutralButtonClick(Date date) {

                if (DataAR.equals("A")) {
                    // Cancella per mantenere vuoto
                    textDataOraAndataSelz.setText(getResources().getString(R.string.seleziona_la_data_e_l_ora_));
                    data_ora_andata_selezionata = "";
                    data_andata_selezionata = "";
                    ora_andata_selezionata = "";
                } else {
                    // Cancella per mantenere vuoto
                    textDataOraRitornoSelz.setText(getResources().getString(R.string.seleziona_l_ora_del_ritorno_));
                    data_ora_ritorno_selezionata = "";
                    data_ritorno_selezionata = "";
                    ora_ritorno_selezionata = "";
                }
            }
        });

        // Shown after all listeners are set up.
        messaggio();

    }

    /**
     * Opens a picker of departure stops built from Fermata_A and, on OK, stores the chosen stop's
     * name and id; it is called only from the stop callback when the list is not empty, so the
     * picker gets at least one value.
     */
    private void alertPartenza() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(null);
        builder.setCancelable(true);

        // Inserisce il layout
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.layout_luoghi, null);

        final NumberPicker stringPicker = convertView.findViewById(R.id.string_picker);
        TextView mText = convertView.findViewById(R.id.textDescrizione);
        mText.setText(getResources().getString(R.string.seleziona_il_luogo_di_partenza));

        // values[i] holds the name of Fermata_A.get(i), so the picker position indexes both the
        // name array and the stop list.
        int length = Fermata_A.size();
        final String[] values = new String[length];
        for (int i = 0; i < Fermata_A.size(); i++) {
            values[i] = Fermata_A.get(i).getDescr_fermata();
        }

        // valore minimo
        stringPicker.setMinValue(0);

        // valore massimo
        stringPicker.setMaxValue(values.length - 1);

        // le fermate come valori visualizzati
        stringPicker.setDisplayedValues(values);
        // Starts on the first stop; with one stop the range is 0 to 0, and with wrapping off the
        // wheel stops at the first and last stop.
        stringPicker.setValue(0);
        //Set the wrap flag
        stringPicker.setWrapSelectorWheel(false);
        stringPicker.setOrder(NumberPicker.ASCENDING);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                textLuogoPartenzaSelez.setText(values[stringPicker.getValue()]);
                // The arrival is cleared because the arrival list is requested for the departure
                // stop, so an earlier arrival may not belong to the new departure.
                id_fermata_selezionata_partenza = Fermata_A.get(stringPicker.getValue()).getId_fermata();

                // annulla dati scelti in precedenza (stesso valore di partenza)
                textLuogoArrivoSelez.setText(getResources().getString(R.string.seleziona_il_luogo_di_arrivo_));
                id_fermata_selezionata_arrivo = "";
            }
        });

        // Cancel closes the dialog and leaves the previous departure in place.
        builder.setNegativeButton(R.string.annulla_m, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.setView(convertView);
        dialogSelezione = builder.show();
    }

    /**
     * Same picker as alertPartenza but over the arrival list fetched for the chosen departure; OK
     * sets only the arrival name and id.
     */
    private void alertArrivo() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(null);
        builder.setCancelable(true);

        // Inserisce il layout
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.layout_luoghi, null);

        final NumberPicker stringPicker = convertView.findViewById(R.id.string_picker);
        TextView mText = convertView.findViewById(R.id.textDescrizione);
        mText.setText(getResources().getString(R.string.seleziona_il_luogo_di_arrivo));

        int length = Fermata_A.size();
        final String[] values = new String[length];
        for (int i = 0; i < Fermata_A.size(); i++) {
            values[i] = Fermata_A.get(i).getDescr_fermata();
        }

        // valore minimo
        stringPicker.setMinValue(0);

        // valore massimo
        stringPicker.setMaxValue(values.length - 1);

        // le fermate come valori visualizzati
        stringPicker.setDisplayedValues(values);
        stringPicker.setValue(0);
        //Set the wrap flag
        stringPicker.setWrapSelectorWheel(false);
        stringPicker.setOrder(NumberPicker.ASCENDING);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                textLuogoArrivoSelez.setText(values[stringPicker.getValue()]);
                // The id comes from the same index as the displayed name, as in the departure
                // picker.
                id_fermata_selezionata_arrivo = Fermata_A.get(stringPicker.getValue()).getId_fermata();
            }
        });

        builder.setNegativeButton(R.string.annulla_m, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.setView(convertView);
        dialogSelezione = builder.show();
    }

    /**
     * Opens a number picker for the seat count; OK writes the value to the label and to
     * numero_posti_selezionati as a decimal string.
     */
    private void alertNumeroPosti() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(null);
        builder.setCancelable(true);

        // Inserisce il layout
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.layout_numero_posti, null);

        final NumberPicker numberPicker = convertView.findViewById(R.id.number_picker);
        // The upper bound is the global seat limit in Common.parametri; Integer.parseInt throws
        // NumberFormatException on a non-numeric value. No minimum is set here, so the picker
        // keeps the one it already has.
        numberPicker.setMaxValue(Integer.parseInt(Common.parametri.getNum_posti_max()));
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOrder(NumberPicker.ASCENDING);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                textNumeroPostiSelez.setText(String.valueOf(numberPicker.getValue()));
                numero_posti_selezionati = String.valueOf(numberPicker.getValue());
            }
        });

        builder.setNegativeButton(R.string.annulla_m, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.setView(convertView);
        dialogSelezione = builder.show();
    }

    /**
     * Stores the two date labels before calling super, under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putCharSequence(STATE_TEXTVIEW, textDataOraAndataSelz.getText());
        savedInstanceState.putCharSequence(STATE_TEXTVIEW_RITORNO, textDataOraRitornoSelz.getText());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The inflated menu provides the info item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_info, menu);
        return true;
    }

    /**
     * The toolbar arrow finishes the activity and the info item shows the notice dialog again;
     * other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                tornaIndietro();
                return true;

            case R.id.info:
                messaggio();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back is consumed and finishes the activity; every other key returns false without reaching
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro() {
        finish();
    }

    /**
     * Checks the choices in a fixed order (departure, arrival, outbound date and time, return time
     * when a return is wanted, seats) and stops at the first missing one, showing its info toast
     * and returning false.
     */
    private Boolean verificaDatiCorretti() {

        if (id_fermata_selezionata_partenza.equals("")) {
            Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_il_luogo_di_partenza_));
            return false;
        }

        if (id_fermata_selezionata_arrivo.equals("")) {
            Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_il_luogo_di_arrivo_));
            return false;
        }

        if (data_ora_andata_selezionata.equals("")) {
            Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_la_data_e_ora_dell_andata_));
            return false;
        }

        // The return time is required only while the switch is on.
        if (AR.equals(true)) {
            if (data_ora_ritorno_selezionata.equals("")) {
                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_l_ora_di_ritorno_));
                return false;
            }
        }

        if (numero_posti_selezionati.equals("")) {
            Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_il_numero_di_posti_));
            return false;
        }

        return true;
    }

    /**
     * The same pattern holds for all four requests: without a connection an alert is shown and
     * nothing is sent; exceptions thrown while building and sending the request are printed, while
     * network and server errors arrive later in the callback.
     */
    private void elencoFermate() {

        if (isOnline.isOnline(RicercaViaggio.this)) {
            try {
                runElencoFermate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(RicercaViaggio.this);
        }
    }

    /**
     * Resets the message fields, shows a progress dialog that cannot be dismissed, and posts the
     * trip date with the departure id (or "0") and the device language. The reply is a JSON array
     * of objects with id_fermata and descr_fermata, appended to Fermata_A before the matching
     * picker opens.
     */
    private void runElencoFermate() throws Exception {

        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(RicercaViaggio.this);
        progress.setMessage(getResources().getString(R.string.download_luoghi));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        String idFermata;
        // "0" is sent while choosing the departure; for the arrival, the chosen departure id is
        // sent.
        if (SelezPartenzaArrivo.equals("P")) {
            idFermata = "0";
        } else {
            idFermata = id_fermata_selezionata_partenza;
        }

        // The trip date goes through Data.riportaDataPerServer, while the holiday and run requests
        // use Data.riportaDataOraPerServer.
        FormBody formBody = new FormBody.Builder()
                .add("data_viaggio", Data.riportaDataPerServer(data_ora_andata_selezionata))
                .add("id_fermata_partenza", idFermata)
                .add("tipi_fermata", "")
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_elenco_fermate_per_data)
                .post(formBody)
                .build();

        // enqueue runs the callbacks on an OkHttp worker thread, so toasts and dialogs are reached
        // through runOnUiThread or toastyMessageUi.
        client.newCall(request).enqueue(new Callback() {
            // A network failure closes the progress dialog and shows its message directly; no UI
            // runnable runs, so no picker opens.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nel_servizio_ricerca_luoghi_riprova_piu_tardi);
                Messaggio.toastyMessageUi(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // try-with-resources closes the response body whichever branch is taken.
                try (ResponseBody responseBody = response.body()) {

                    // A status outside the 2xx range is reported with the generic message;
                    // Fermata_A stays empty, so the runnable below opens no picker.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        String message = response.message();
                        String messageBody = response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_dei_luoghi);
                    } else {
                        // Only 200 is parsed; another 2xx status, such as 204, gets the same error
                        // message as a failed request.
                        if (response.code() == 200) {
                            String responseStr = response.body().string();
                            try {
                                // Each array element becomes one O_fermata; getString throws
                                // JSONException when a key is missing, ending the loop with the
                                // stops read so far still in the list.
                                JSONArray k = new JSONArray(responseStr);
                                for (int j = 0; j < k.length(); j++) {
                                    O_fermata fermata = new O_fermata();
                                    JSONObject kj = k.getJSONObject(j);

                                    String id_fermata = kj.getString("id_fermata");
                                    String descr_fermata = kj.getString("descr_fermata");

                                    // aggiunge i dati al vettore delle fermate
                                    fermata.setId_fermata(id_fermata);
                                    fermata.setDescr_fermata(descr_fermata);
                                    Fermata_A.add(fermata);
                                }
                            } catch (Exception e) {
                                // tipoToasty is not set here, so the exception text is shown only
                                // when the list ends empty, and then the check below replaces it
                                // with the no-places message; with some stops already read, no
                                // toast appears and the picker opens with those stops.
                                errore = true;
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }

                            // verifica se e' stata trovata almeno una fermata
                            if (Fermata_A.size() == 0) {
                                // An empty list, from an empty array or a failed parse, gets the
                                // no-places message.
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = getResources().getString(R.string.non_esistono_luoghi_disponibili);
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_dei_luoghi);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    // Runs for every HTTP reply: it shows any queued toast, then opens the
                    // departure or arrival picker according to SelezPartenzaArrivo, but only when
                    // stops were found.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (tipoToasty.equals("I"))
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
                            else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.success, msgToasty);
                            }

                            if (Fermata_A.size() > 0) {
                                if(SelezPartenzaArrivo.equals("P")) {
                                    alertPartenza();
                                }
                                else {
                                    alertArrivo();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wrapper for the holiday check, with the same connectivity and exception handling as
     * elencoFermate.
     */
    private void dataFestiva() {

        if (isOnline.isOnline(RicercaViaggio.this)) {
            try {
                runDataFestiva();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(RicercaViaggio.this);
        }
    }

    /**
     * Posts the outbound date and time with the language and sets data_festiva from the reply's
     * esito field; the departure card reads the result later.
     */
    private void runDataFestiva() throws Exception {

        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(RicercaViaggio.this);
        progress.setMessage(getResources().getString(R.string.verifica_data_festiva_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        FormBody formBody = new FormBody.Builder()
                .add("data_viaggio", Data.riportaDataOraPerServer(data_ora_andata_selezionata))
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_data_festiva)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                // The new date is unchecked: a tap on the departure place asks for a date again.
                data_festiva = "";
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nel_servizio_verifica_data_festiva_riprova_piu_tardi);
                Messaggio.toastyMessageUi(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try (ResponseBody responseBody = response.body()) {

                    // Every failure path sets data_festiva to "", so tapping the departure place
                    // asks for the date again instead of loading stops.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        data_festiva = "";
                        String message = response.message();
                        String messageBody = response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_verificare_se_la_data_e_festiva);
                    } else {
                        if (response.code() == 200) {
                            String responseStr = response.body().string();
                            try {
                                JSONObject q = new JSONObject(responseStr);

                                // A missing esito key throws and ends in the catch below.
                                String esito = q.getString("esito");

                                // Only an exact "NO" marks a working day; any other esito counts
                                // as a holiday, and its toast joins motivo_errore and suppl_info
                                // with ": ".
                                if (esito.equals("NO")) {
                                    data_festiva = "NO";
                                } else {
                                    data_festiva = "SI";
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = q.getString("motivo_errore") + ": " + q.getString("suppl_info");
                                }

                            } catch (Exception e) {
                                // The catch also clears a "SI" set just before: with esito "SI"
                                // but no motivo_errore key, data_festiva first becomes "SI", then
                                // getString throws and it ends as "".
                                data_festiva = "";
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                        } else {
                            data_festiva = "";
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_verificare_se_la_data_e_festiva);
                        }
                        // The progress dialog is closed on the success path too, before the UI
                        // runnable is posted.
                        progress.dismiss();
                        progress = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (tipoToasty.equals("I"))
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
                            else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.success, msgToasty);
                            }

                            if (data_festiva.equals("SI")) {

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wrapper for the outbound run search, with the same connectivity and exception handling as
     * elencoFermate.
     */
    private void elencoCorseAndata() {

        if (isOnline.isOnline(RicercaViaggio.this)) {
            try {
                runElencoCorseAndata();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(RicercaViaggio.this);
        }
    }

    /**
     * Posts the outbound date and time, both stop ids, the seat count and the language. The reply
     * is an object whose esito must be "OK", with num_corse as a string and the runs in ele_corse;
     * on success the outbound trip is saved and the flow moves either to CorsePartenza or to the
     * return search.
     */
    private void runElencoCorseAndata() throws Exception {

        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(RicercaViaggio.this);
        progress.setMessage(getResources().getString(R.string.ricerca_corse_andata_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        FormBody formBody = new FormBody.Builder()
                .add("data_ora_part", Data.riportaDataOraPerServer(data_ora_andata_selezionata))
                .add("id_fermata_part", id_fermata_selezionata_partenza)
                .add("id_fermata_arrivo", id_fermata_selezionata_arrivo)
                .add("num_posti_richiesti", numero_posti_selezionati)
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_elenco_cerca_corse)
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
                msgToasty = getResources().getString(R.string.errore_nel_servizio_ricerca_corse_riprova_piu_tardi);
                Messaggio.toastyMessageUi(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try (ResponseBody responseBody = response.body()) {

                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        String message = response.message();
                        String messageBody = response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_corse);
                    } else {
                        if (response.code() == 200) {
                            String responseStr = response.body().string();
                            try {
                                JSONObject q = new JSONObject(responseStr);

                                String esito = q.getString("esito");

                                if (esito.equals("OK")) {
                                    // num_corse arrives as a string; a non-numeric value throws
                                    // and goes to the catch, and 0 leaves the list empty, which
                                    // gives the no-outbound-runs message below.
                                    int num_corse = Integer.valueOf(q.getString("num_corse"));

                                    // verifica se e' stata trovata almeno una corsa
                                    if (num_corse > 0) {
                                        JSONArray k = q.getJSONArray("ele_corse");
                                        for (int j = 0; j < k.length(); j++) {
                                            O_corsa corsa = new O_corsa();
                                            JSONObject kj = k.getJSONObject(j);

                                            String data_partenza = kj.getString("data_partenza");
                                            String ora_partenza = kj.getString("ora_partenza");
                                            String id_fermata_partenza = kj.getString("id_fermata_partenza");
                                            String descr_fermata_partenza = kj.getString("descr_fermata_partenza");
                                            String ora_arrivo = kj.getString("ora_arrivo");
                                            String id_fermata_arrivo = kj.getString("id_fermata_arrivo");
                                            String descr_fermata_arrivo = kj.getString("descr_fermata_arrivo");
                                            String direzione = kj.getString("direzione");
                                            // The stored cost is the total for all seats: with "3"
                                            // seats and a per-seat price of "2.50", 3 × 2.5 = 7.5,
                                            // stored as "7.5" by String.valueOf(double).
                                            String costo_biglietto = String.valueOf(Integer.valueOf(numero_posti_selezionati) * Double.valueOf(kj.getString("costo_biglietto")));
                                            String num_posti_totali = kj.getString("num_posti_totali");
                                            String num_posti_prenotati = kj.getString("num_posti_prenotati");
                                            String id_corsa = kj.getString("id_corsa");
                                            String id_gest = kj.getString("id_gest");
                                            String sw_aerop = kj.getString("sw_aerop");
                                            String data_part_str = kj.getString("data_part_str");
                                            String ora_part_str = kj.getString("ora_part_str");
                                            String ora_arr_str = kj.getString("ora_arr_str");

                                            // aggiunge i dati al vettore delle corse di Andata
                                            corsa.setData_partenza(data_partenza);
                                            corsa.setOra_partenza(ora_partenza);
                                            corsa.setId_fermata_partenza(id_fermata_partenza);
                                            corsa.setDescr_fermata_partenza(descr_fermata_partenza);
                                            corsa.setOra_arrivo(ora_arrivo);
                                            corsa.setId_fermata_arrivo(id_fermata_arrivo);
                                            corsa.setDescr_fermata_arrivo(descr_fermata_arrivo);
                                            corsa.setDirezione(direzione);
                                            corsa.setCosto_biglietto(costo_biglietto);
                                            corsa.setNum_posti_totali(num_posti_totali);
                                            corsa.setNum_posti_prenotati(num_posti_prenotati);
                                            corsa.setId_corsa(id_corsa);
                                            corsa.setId_gest(id_gest);
                                            corsa.setSw_aerop(sw_aerop);
                                            corsa.setData_part_str(data_part_str);
                                            corsa.setOra_part_str(ora_part_str);
                                            corsa.setOra_arr_str(ora_arr_str);
                                            // These two fields start empty for every run.
                                            corsa.setOra_part_CF_str("");
                                            corsa.setOra_arrivo_CF_str("");
                                            Corsa_A.add(corsa);
                                        }

                                        // aggiunge un elemento di chiusura
                                        if (Corsa_A.size() > 0) {
                                            // The closing entry has data_partenza "FINE" and every
                                            // other field "", and is added only after at least one
                                            // real run; its empty id_gest makes
                                            // verificaVettoriDiversi skip it.
                                            O_corsa corsa = new O_corsa();
                                            corsa.setData_partenza("FINE");
                                            corsa.setOra_partenza("");
                                            corsa.setId_fermata_partenza("");
                                            corsa.setDescr_fermata_partenza("");
                                            corsa.setOra_arrivo("");
                                            corsa.setId_fermata_arrivo("");
                                            corsa.setDescr_fermata_arrivo("");
                                            corsa.setDirezione("");
                                            corsa.setCosto_biglietto("");
                                            corsa.setNum_posti_totali("");
                                            corsa.setNum_posti_prenotati("");
                                            corsa.setId_corsa("");
                                            corsa.setId_gest("");
                                            corsa.setSw_aerop("");
                                            corsa.setData_part_str("");
                                            corsa.setOra_part_str("");
                                            corsa.setOra_arr_str("");
                                            corsa.setOra_part_CF_str("");
                                            corsa.setOra_arrivo_CF_str("");
                                            Corsa_A.add(corsa);
                                        }

                                    }
                                } else {
                                    // Any esito other than "OK" shows the server's motivo_errore
                                    // as an info toast.
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = q.getString("motivo_errore");
                                }

                            } catch (Exception e) {
                                // As in the stop request, the exception text is shown only if the
                                // list ends empty, and then it is replaced by the no-runs message;
                                // a throw inside the loop also skips the closing entry.
                                errore = true;
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                            // verifica se e' stata trovata almeno una corsa
                            if (Corsa_A.size() == 0) {
                                // An esito other than "OK" also leaves the list empty, so this
                                // message replaces the server's motivo_errore.
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = getResources().getString(R.string.non_esistono_corse_disponibili_per_l_andata);
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_corse);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (tipoToasty.equals("I"))
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
                            else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.success, msgToasty);
                            }

                            // With runs found, the outbound trip is saved from the visible stop
                            // names and the chosen date, time and seats, any earlier return trip
                            // is dropped, and AR is copied to Common.Viaggio_AR before the next
                            // step.
                            if (Corsa_A.size() > 0) {
                                // salva viaggio andata
                                Common.currentViaggioAndata = new O_Viaggio_Andata(null, null, textLuogoPartenzaSelez.getText().toString(),
                                        data_andata_selezionata, ora_andata_selezionata, numero_posti_selezionati,
                                        textLuogoArrivoSelez.getText().toString(), "", "", "", "", "");

                                // annulla viaggio ritorno, nel caso che sia stato salvato in precedenza
                                Common.currentViaggioRitorno = null;

                                // salva se il viaggio e' di solo andata o sia andata che ritorno
                                Common.Viaggio_AR = AR;

                                // se non si deve scegliere il viaggio di ritorno, vai direttamente alla scelta delle corse
                                if (AR.equals(false)) {
                                    // One-way trips go straight to CorsePartenza with only the
                                    // outbound list under "CORSA".
                                    Intent corsePartenzaIntent = new Intent(RicercaViaggio.this, CorsePartenza.class);
                                    // Passo l'oggetto alla nuova activity.
                                    corsePartenzaIntent.putExtra("CORSA", Corsa_A);
                                    startActivity(corsePartenzaIntent);
                                    // animazione di apertura nuova activity.
                                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                                }
                                // se si seleziona sia andata che ritorno, continua con la ricerca del ritorno
                                else {
                                    // Round trips keep Corsa_A and chain the return search;
                                    // navigation happens in its callback, which sends both lists
                                    // together.
                                    elencoCorseRitorno();
                                }

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wrapper for the return run search, with the same connectivity and exception handling as
     * elencoFermate.
     */
    private void elencoCorseRitorno() {

        if (isOnline.isOnline(RicercaViaggio.this)) {
            try {
                runElencoCorseRitorno();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(RicercaViaggio.this);
        }
    }

    /**
     * Same service and reply format as the outbound search, but with the return date and time and
     * the two stops swapped. On success it saves the return trip and opens CorsePartenza with both
     * lists, first showing an info dialog when the carriers differ.
     */
    private void runElencoCorseRitorno() throws Exception {

        errore = false;
        tipoToasty = "";
        msgToasty = "";

        progress = new ProgressDialog(RicercaViaggio.this);
        progress.setMessage(getResources().getString(R.string.ricerca_corse_ritorno_));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // data_ora_ritorno_selezionata holds the outbound date plus the time from onTimeSet.
        FormBody formBody = new FormBody.Builder()
                .add("data_ora_part", Data.riportaDataOraPerServer(data_ora_ritorno_selezionata))
                .add("id_fermata_part", id_fermata_selezionata_arrivo)  // inverto partenza con arrivo
                .add("id_fermata_arrivo", id_fermata_selezionata_partenza)
                .add("num_posti_richiesti", numero_posti_selezionati)
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_elenco_cerca_corse)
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
                msgToasty = getResources().getString(R.string.errore_nel_servizio_ricerca_corse_riprova_piu_tardi);
                Messaggio.toastyMessageUi(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try (ResponseBody responseBody = response.body()) {

                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        String message = response.message();
                        String messageBody = response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_corse);
                    } else {
                        if (response.code() == 200) {
                            String responseStr = response.body().string();
                            try {
                                JSONObject q = new JSONObject(responseStr);

                                String esito = q.getString("esito");

                                if (esito.equals("OK")) {
                                    int num_corse = Integer.valueOf(q.getString("num_corse"));

                                    // verifica se e' stata trovata almeno una corsa
                                    if (num_corse > 0) {
                                        JSONArray k = q.getJSONArray("ele_corse");
                                        for (int j = 0; j < k.length(); j++) {
                                            O_corsa corsa = new O_corsa();
                                            JSONObject kj = k.getJSONObject(j);

                                            String data_partenza = kj.getString("data_partenza");
                                            String ora_partenza = kj.getString("ora_partenza");
                                            String id_fermata_partenza = kj.getString("id_fermata_partenza");
                                            String descr_fermata_partenza = kj.getString("descr_fermata_partenza");
                                            String ora_arrivo = kj.getString("ora_arrivo");
                                            String id_fermata_arrivo = kj.getString("id_fermata_arrivo");
                                            String descr_fermata_arrivo = kj.getString("descr_fermata_arrivo");
                                            String direzione = kj.getString("direzione");
                                            // As for the outbound runs, the cost is the per-seat
                                            // price times the seat count, stored as a double
                                            // string.
                                            String costo_biglietto = String.valueOf(Integer.valueOf(numero_posti_selezionati) * Double.valueOf(kj.getString("costo_biglietto")));
                                            String num_posti_totali = kj.getString("num_posti_totali");
                                            String num_posti_prenotati = kj.getString("num_posti_prenotati");
                                            String id_corsa = kj.getString("id_corsa");
                                            String id_gest = kj.getString("id_gest");
                                            String sw_aerop = kj.getString("sw_aerop");
                                            String data_part_str = kj.getString("data_part_str");
                                            String ora_part_str = kj.getString("ora_part_str");
                                            String ora_arr_str = kj.getString("ora_arr_str");

                                            // aggiunge i dati al vettore delle corse di Ritorno
                                            corsa.setData_partenza(data_partenza);
                                            corsa.setOra_partenza(ora_partenza);
                                            corsa.setId_fermata_partenza(id_fermata_partenza);
                                            corsa.setDescr_fermata_partenza(descr_fermata_partenza);
                                            corsa.setOra_arrivo(ora_arrivo);
                                            corsa.setId_fermata_arrivo(id_fermata_arrivo);
                                            corsa.setDescr_fermata_arrivo(descr_fermata_arrivo);
                                            corsa.setDirezione(direzione);
                                            corsa.setCosto_biglietto(costo_biglietto);
                                            corsa.setNum_posti_totali(num_posti_totali);
                                            corsa.setNum_posti_prenotati(num_posti_prenotati);
                                            corsa.setId_corsa(id_corsa);
                                            corsa.setId_gest(id_gest);
                                            corsa.setSw_aerop(sw_aerop);
                                            corsa.setData_part_str(data_part_str);
                                            corsa.setOra_part_str(ora_part_str);
                                            corsa.setOra_arr_str(ora_arr_str);
                                            corsa.setOra_part_CF_str("");
                                            corsa.setOra_arrivo_CF_str("");
                                            Corsa_R.add(corsa);
                                        }

                                        // aggiunge un elemento di chiusura
                                        if (Corsa_R.size() > 0) {
                                            // The same closing entry as the outbound list, so both
                                            // lists end with "FINE".
                                            O_corsa corsa = new O_corsa();
                                            corsa.setData_partenza("FINE");
                                            corsa.setOra_partenza("");
                                            corsa.setId_fermata_partenza("");
                                            corsa.setDescr_fermata_partenza("");
                                            corsa.setOra_arrivo("");
                                            corsa.setId_fermata_arrivo("");
                                            corsa.setDescr_fermata_arrivo("");
                                            corsa.setDirezione("");
                                            corsa.setCosto_biglietto("");
                                            corsa.setNum_posti_totali("");
                                            corsa.setNum_posti_prenotati("");
                                            corsa.setId_corsa("");
                                            corsa.setId_gest("");
                                            corsa.setSw_aerop("");
                                            corsa.setData_part_str("");
                                            corsa.setOra_part_str("");
                                            corsa.setOra_arr_str("");
                                            corsa.setOra_part_CF_str("");
                                            corsa.setOra_arrivo_CF_str("");
                                            Corsa_R.add(corsa);
                                        }
                                    }
                                } else {
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = q.getString("motivo_errore");
                                }

                            } catch (Exception e) {
                                errore = true;
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                            // verifica se e' stata trovata almeno una corsa
                            if (Corsa_R.size() == 0) {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = getResources().getString(R.string.non_esistono_corse_disponibili_per_il_ritorno);
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_corse);
                        }
                        progress.dismiss();
                        progress = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (tipoToasty.equals("I"))
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
                            else if (tipoToasty.equals("S")) {
                                Messaggio.toastyMessage(RicercaViaggio.this, Messaggio.ToastyTipo.success, msgToasty);
                            }

                            // The return trip takes the arrival name as its starting point and the
                            // departure name as its destination, mirroring the swapped ids of the
                            // request.
                            if (Corsa_R.size() > 0) {

                                // salva viaggio ritorno
                                Common.currentViaggioRitorno = new O_Viaggio_Ritorno(null, null, textLuogoArrivoSelez.getText().toString(),
                                        data_ritorno_selezionata, ora_ritorno_selezionata, numero_posti_selezionati,
                                        textLuogoPartenzaSelez.getText().toString(), "", "", "", "", "");

                                // richiama l'activity successiva
                                if (verificaVettoriDiversi()) {
                                    // With different carriers the info dialog comes first, and its
                                    // OK button opens CorsePartenza; otherwise the activity opens
                                    // at once with "CORSA" and "CORSA_R".
                                    alertInfoViaggioVettoriDiversi();
                                }
                                else {
                                    Intent corsePartenzaIntent = new Intent(RicercaViaggio.this, CorsePartenza.class);
                                    // Passo l'oggetto alla nuova activity.
                                    corsePartenzaIntent.putExtra("CORSA", Corsa_A);
                                    corsePartenzaIntent.putExtra("CORSA_R", Corsa_R);
                                    startActivity(corsePartenzaIntent);
                                    // animazione di apertura nuova activity.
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
     * Receives the hour and minute from the return-time picker and fills the return label and all
     * three return strings from them.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int secondOfMinute) {

        final SimpleDateFormat formatoVisualizzato = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault());
        // The return date is always the outbound date; only hour and minute come from the picker,
        // and the seconds are ignored. For hour 9 and minute 5, data_ora_ritorno_selezionata gets
        // the outbound date plus "09:05" and ora_ritorno_selezionata gets "09:05"; the unpadded
        // "9:5" form is what is parsed here.
        Date date = Data.convertiStringToData(data_andata_selezionata + " " + hourOfDay + ":" + minute);

        // The label uses the same display pattern as the outbound label.
        textDataOraRitornoSelz.setText(formatoVisualizzato.format(date));
        data_ritorno_selezionata = data_andata_selezionata;
        data_ora_ritorno_selezionata = data_ritorno_selezionata + " " + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        ora_ritorno_selezionata = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);

    }

    /**
     * Shows a notice made of three string resources separated by blank lines; its only button is
     * placed in the negative slot and just closes the dialog. It runs at the end of onCreate and
     * from the info menu item.
     */
    private void messaggio() {
        AlertDialog alertDialog = new AlertDialog.Builder(RicercaViaggio.this).create();
        alertDialog.setTitle(R.string.attenzione);
        String m1 = this.getResources().getString(R.string.messaggio1);
        String m2 = this.getResources().getString(R.string.messaggio2);
        String m3 = this.getResources().getString(R.string.messaggio3);
        alertDialog.setMessage(m1 + "\n\n" + m2 + "\n\n" + m3);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows an AndroidX dialog that cannot be cancelled, so its OK button is the only way out, and
     * that button always opens CorsePartenza with both run lists.
     */
    private void alertInfoViaggioVettoriDiversi() {

        final androidx.appcompat.app.AlertDialog.Builder builderConfermaAR = new androidx.appcompat.app.AlertDialog.Builder(RicercaViaggio.this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflating with the content view as parent but without attaching it gives the layout's
        // root its layout parameters; the dialog itself hosts the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_info_gestori_diversi, viewGroup, false);

        ImageView imageVettore1 = dialogView.findViewById(R.id.imageVettore1);
        ImageView imageVettore2 = dialogView.findViewById(R.id.imageVettore2);

        // Each carrier image gets its own pair of color resources.
        ChangeColor.colorFilterImageView(this, imageVettore1, R.color.nero, R.color.neon_blue);
        ChangeColor.colorFilterImageView(this, imageVettore2, R.color.nero, R.color.arancione);

        builderConfermaAR.setView(dialogView);
        final androidx.appcompat.app.AlertDialog alertDialogConfermaAR = builderConfermaAR.create();
        alertDialogConfermaAR.setCancelable(false);

        alertDialogConfermaAR.setButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                Intent corsePartenzaIntent = new Intent(RicercaViaggio.this, CorsePartenza.class);
                // Passo l'oggetto alla nuova activity.
                corsePartenzaIntent.putExtra("CORSA", Corsa_A);
                corsePartenzaIntent.putExtra("CORSA_R", Corsa_R);
                startActivity(corsePartenzaIntent);
                // animazione di apertura nuova activity.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        alertDialogConfermaAR.show();
    }

    /**
     * Returns true when at least one outbound run and one return run carry different id_gest
     * values; entries with an empty id_gest, including the two "FINE" entries, are left out. With
     * outbound carriers "1","1" and return carriers "1","2", the pair ("1","2") gives true; with
     * every carrier "1", or with either list empty, it returns false.
     */
    private boolean verificaVettoriDiversi() {

        ArrayList<O_corsa> lAndata = new ArrayList<O_corsa>();
        ArrayList<O_corsa> lRitorno = new ArrayList<O_corsa>();
        boolean retVal = false;

        // Filtering first keeps the closing entries out of the pair comparison below.
        for (O_corsa corsa : Corsa_A) {
            if (!corsa.getId_gest().equals(""))
                lAndata.add(corsa);
        }

        for (O_corsa corsa : Corsa_R) {
            if (!corsa.getId_gest().equals(""))
                lRitorno.add(corsa);
        }

        // Every outbound run is compared with every return run; break leaves only the inner loop,
        // but retVal never goes back to false once set.
        for (O_corsa a : lAndata) {
            for (O_corsa r : lRitorno) {
                if (!a.getId_gest().equals(r.getId_gest())) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

}
