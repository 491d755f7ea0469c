/*
 * Shows the runs passed in the launching Intent one at a time: the arrow buttons move a 1-based
 * index through the list, and impostaDati redraws the times, the counter and the place names for
 * the run at that index. The route code in Common.currentTratta picks the picture, which label
 * rows are shown and which three times fill the table, so Common.currentTratta must be set before
 * this screen opens. Buy saves the chosen run in Common as a one-way outbound trip and opens
 * Dettaglio_Acquisto. Back and the toolbar up arrow close the screen with a slide animation.
 */
package ixtavel.dibepoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_Viaggio_Andata;
import ixtavel.dibepoma.oggetti.O_corsa;

public class PianificaViaggioRisultati extends AppCompatActivity {

    private Toolbar toolbar;
    private FButton btnAcquista;

    private ImageView imageViaggio, imageBtnLeft, imageBtnRight;
    private TextView textData, textPartenzaOrario, textArrivoOrario, textCorse, textLeft1, textLeft2, textLeft3;
    private TextView textOrario1, textOrario2, textOrario3, textRight1, textRight2, textRight3, textRight1_1,
            textRight2_2, textRight3_3;
    private RelativeLayout relativeNoOrario, relativeOrario2;

    /**
     * Runs to browse, read once from the Intent; every view update and the purchase read the entry
     * at corsaSelez - 1.
     */
    private ArrayList<O_corsa> post = null;

    /**
     * 1-based position of the shown run, kept between 1 and post.size() by the arrow buttons; it
     * starts at the first run.
     */
    private int corsaSelez = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pianifica_viaggio_risultati);

        // recupero toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.risultati);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must put an ArrayList<O_corsa> under the key CORSA with at least one entry,
        // because impostaDati at the end of onCreate reads post.get(0) straight away.
        post = (ArrayList<O_corsa>) getIntent().getSerializableExtra("CORSA");

        // recupero dati dal layout
        relativeNoOrario = findViewById(R.id.relativeNoOrario);
        relativeOrario2 = findViewById(R.id.relativeOrario2);
        textData = findViewById(R.id.textData);
        textPartenzaOrario = findViewById(R.id.textPartenzaOrario);
        textArrivoOrario = findViewById(R.id.textArrivoOrario);
        textCorse = findViewById(R.id.textCorse);
        textLeft1 = findViewById(R.id.textLeft1);
        textLeft2 = findViewById(R.id.textLeft2);
        textLeft3 = findViewById(R.id.textLeft3);
        textOrario1 = findViewById(R.id.textOrario1);
        textOrario2 = findViewById(R.id.textOrario2);
        textOrario3 = findViewById(R.id.textOrario3);
        textRight1 = findViewById(R.id.textRight1);
        textRight2 = findViewById(R.id.textRight2);
        textRight3 = findViewById(R.id.textRight3);
        textRight1_1 = findViewById(R.id.textRight1_1);
        textRight2_2 = findViewById(R.id.textRight2_2);
        textRight3_3 = findViewById(R.id.textRight3_3);
        imageBtnLeft = findViewById(R.id.imageBtnLeft);
        imageBtnRight = findViewById(R.id.imageBtnRight);
        imageViaggio = findViewById(R.id.imageViaggio);

        textData.setText(Common.currentTratta.getData());

        // imposto tabella ed immagine in base al tipo di viaggio scelto
        if (Common.currentTratta.getCod_tratta().equals("AP")) {
            // The AP branch and the CP branch below set the same views: picture trip01, labels on
            // rows 1 and 2, relativeOrario2 shown and relativeNoOrario hidden. The PA and PC
            // branches mirror this, with labels on rows 2 and 3. Any other code leaves the
            // layout's own defaults.
            imageViaggio.setImageDrawable(getResources().getDrawable(R.drawable.trip01));
            textLeft1.setVisibility(View.VISIBLE);
            textLeft2.setVisibility(View.VISIBLE);
            textLeft3.setVisibility(View.INVISIBLE);
            textLeft1.setText(getResources().getString(R.string.partenza_m));
            textLeft2.setText(getResources().getString(R.string.arrivo_m));
            relativeNoOrario.setVisibility(View.INVISIBLE);
            relativeOrario2.setVisibility(View.VISIBLE);
        } else if (Common.currentTratta.getCod_tratta().equals("PA")) {
            imageViaggio.setImageDrawable(getResources().getDrawable(R.drawable.trip02));
            textLeft1.setVisibility(View.INVISIBLE);
            textLeft2.setVisibility(View.VISIBLE);
            textLeft3.setVisibility(View.VISIBLE);
            textLeft2.setText(getResources().getString(R.string.partenza_m));
            textLeft3.setText(getResources().getString(R.string.arrivo_m));
            relativeNoOrario.setVisibility(View.VISIBLE);
            relativeOrario2.setVisibility(View.INVISIBLE);
        } else if (Common.currentTratta.getCod_tratta().equals("CP")) {
            imageViaggio.setImageDrawable(getResources().getDrawable(R.drawable.trip01));
            textLeft1.setVisibility(View.VISIBLE);
            textLeft2.setVisibility(View.VISIBLE);
            textLeft3.setVisibility(View.INVISIBLE);
            textLeft1.setText(getResources().getString(R.string.partenza_m));
            textLeft2.setText(getResources().getString(R.string.arrivo_m));
            relativeNoOrario.setVisibility(View.INVISIBLE);
            relativeOrario2.setVisibility(View.VISIBLE);
        } else if (Common.currentTratta.getCod_tratta().equals("PC")) {
            imageViaggio.setImageDrawable(getResources().getDrawable(R.drawable.trip02));
            textLeft1.setVisibility(View.INVISIBLE);
            textLeft2.setVisibility(View.VISIBLE);
            textLeft3.setVisibility(View.VISIBLE);
            textLeft2.setText(getResources().getString(R.string.partenza_m));
            textLeft3.setText(getResources().getString(R.string.arrivo_m));
            relativeNoOrario.setVisibility(View.VISIBLE);
            relativeOrario2.setVisibility(View.INVISIBLE);
        }

        // pulsante freccia sinistra
        imageBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first run; pressing left on run 1 does nothing.
                if (corsaSelez > 1) {
                    corsaSelez--;
                    impostaDati();
                }
            }
        });

        // pulsante freccia destra
        imageBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last run; with 3 runs, corsaSelez goes 1, 2, 3 and further presses
                // do nothing.
                if (corsaSelez < post.size()) {
                    corsaSelez++;
                    impostaDati();
                }
            }
        });

        // recupero pulsante acquista
        btnAcquista = findViewById(R.id.btnAcquista);
        btnAcquista.setCornerRadius(30);

        // se si clicca su acquista
        btnAcquista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imposta viaggio e corsa selezionata
                Common.currentViaggioAndata = new O_Viaggio_Andata(null, null,
                        post.get(corsaSelez - 1).getDescr_fermata_partenza(),
                        Common.currentTratta.getData(),
                        post.get(corsaSelez - 1).getOra_part_str(),
                        "1",
                        post.get(corsaSelez - 1).getDescr_fermata_arrivo(),
                        "", "", "", "", "");
                // Clearing the return leg and the round-trip flag marks the purchase as one-way,
                // so no return trip left from an earlier selection is carried into the purchase
                // screen.
                Common.currentViaggioRitorno = null;
                Common.Viaggio_AR = false;

                // The whole selected run object is attached as well, beyond the stop names and
                // departure time copied into the constructor above.
                Common.currentViaggioAndata.setCorsa(post.get(corsaSelez - 1));

                // apre la schermata di dettaglio acquisto
                Intent intent = new Intent(PianificaViaggioRisultati.this, Dettaglio_Acquisto.class);
                startActivity(intent);
                // Slides the new screen in from the right, the opposite of the transition used in
                // tornaIndietro.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        // imposta dati
        impostaDati();
    }

    // click su un items di menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen the same way as the system Back key.
        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // click su indietro di sistema
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the custom exit animation plays; all other keys are reported as
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }

        return false;
    }

    // torna alla videata precedente
    private void tornaIndietro() {
        // Finishing first and then overriding the transition makes this exit use the left-in and
        // right-out slide.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    // reimposto i dati a video
    private void impostaDati() {
        // vari
        textPartenzaOrario.setText(getResources().getString(R.string.partenza_m) + ": "
                + post.get(corsaSelez - 1).getOra_part_str());
        // Every text reads the run at index corsaSelez - 1, so this method must only run while
        // corsaSelez is within 1 to post.size(), which the arrow handlers keep.
        textArrivoOrario.setText(getResources().getString(R.string.arrivo_m) + ": "
                + post.get(corsaSelez - 1).getOra_arr_str());
        // Counter example: with 3 runs and corsaSelez 2 this shows the soluzione label, ": 2 ",
        // the di label, then " 3".
        textCorse.setText(getResources().getString(R.string.soluzione) + ": " + corsaSelez + " " +
                getResources().getString(R.string.di) + " " + post.size());

        // orari
        if (Common.currentTratta.getCod_tratta().equals("AP")) {
            // corsa partenza, corsa arrivo, arrivo CF
            textOrario1.setText(post.get(corsaSelez - 1).getOra_part_str());
            // For a route code not matched below, the three time texts keep whatever they showed
            // before.
            textOrario2.setText(post.get(corsaSelez - 1).getOra_arr_str());
            textOrario3.setText(post.get(corsaSelez - 1).getOra_arrivo_CF_str());
        } else if (Common.currentTratta.getCod_tratta().equals("PA")) {
            // partenza CF, corsa partenza, corsa arrivo
            textOrario1.setText(post.get(corsaSelez - 1).getOra_part_CF_str());
            textOrario2.setText(post.get(corsaSelez - 1).getOra_part_str());
            textOrario3.setText(post.get(corsaSelez - 1).getOra_arr_str());
        } else if (Common.currentTratta.getCod_tratta().equals("CP")) {
            // corsa partenza, corsa arrivo, arrivo CF
            textOrario1.setText(post.get(corsaSelez - 1).getOra_part_str());
            textOrario2.setText(post.get(corsaSelez - 1).getOra_arr_str());
            textOrario3.setText(post.get(corsaSelez - 1).getOra_arrivo_CF_str());

        } else if (Common.currentTratta.getCod_tratta().equals("PC")) {
            // partenza CF, corsa partenza, corsa arrivo
            textOrario1.setText(post.get(corsaSelez - 1).getOra_part_CF_str());
            textOrario2.setText(post.get(corsaSelez - 1).getOra_part_str());
            textOrario3.setText(post.get(corsaSelez - 1).getOra_arr_str());
        }

        // centro
        textRight1.setText(Common.currentTratta.getDescr_da().toUpperCase());
        // Only the first and third rows get place names, in upper case, with their subtitles shown
        // unchanged below.
        textRight3.setText(Common.currentTratta.getDescr_a().toUpperCase());

        textRight1_1.setText(Common.currentTratta.getSottotitolo_da());
        textRight3_3.setText(Common.currentTratta.getSottotitolo_a());

        // rianimo tabella
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // The alpha goes from 0 to 1 over 120 ms after a 20 ms delay, then plays once more in
        // reverse because of REVERSE mode and a repeat count of 1, so the times flash each time
        // the run changes.
        fadeInAnimation.setDuration(120); // animation duration
        fadeInAnimation.setStartOffset(20);
        fadeInAnimation.setRepeatMode(Animation.REVERSE);
        fadeInAnimation.setRepeatCount(1);

        // The same animation object drives all three time texts, so they fade together.
        textOrario1.startAnimation(fadeInAnimation);
        textOrario2.startAnimation(fadeInAnimation);
        textOrario3.startAnimation(fadeInAnimation);
    }
}
