/*
 * Shows the outbound ride results for the trip held in Common.currentViaggioAndata and lets the
 * user pick one. onCreate reads the ride list from the "CORSA" extra and, for a round trip
 * (Common.Viaggio_AR true), the return list from "CORSA_R". It then fills the summary header from
 * the shared outbound trip and binds the outbound list to an A_Corse adapter, attaching the click
 * listener last. A picked ride with enough free seats is stored on the shared outbound trip. The
 * flow then moves to Dettaglio_Acquisto for a one-way trip, or to CorseRitorno, carrying the
 * return list along, for a round trip.
 */
package ixtavel.dibepoma;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import ixtavel.dibepoma.adapter.A_Corse;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_corsa;
import ixtavel.dibepoma.utilita.Messaggio;

public class CorsePartenza extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    private TextView textAvviso;
    private TextView textAvviso2;
    private TextView textPartenza;
    private TextView textData;
    private TextView textOra;
    private TextView textPosti;
    private TextView textArrivo;

    private ImageView imagePosizione;
    private ImageView imageData;
    private ImageView imageOra;
    private ImageView imagePosti;
    private ImageView imagePosizioneArrivo;
    private ImageView imagePianifica;

    private ColorFilter cf;


    /**
     * Outbound results from the intent; null if the extra is absent, a case the notice logic in
     * onCreate handles.
     */
    private ArrayList<O_corsa> post = null;
    /**
     * Return results, read only for round trips and otherwise left null; handed unchanged to
     * CorseRitorno under the same key it was received with.
     */
    private ArrayList<O_corsa> post_ritorno = null;

    /**
     * Requested seat count as a numeric string from the shared outbound trip; used for the header
     * label, passed to the adapter, and compared against free seats on every click.
     */
    private String posti = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_corse_partenza);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.risultati_andata);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Messaggio.configToasty(this);

        Intent intent = this.getIntent();
        Serializable helperObj = intent.getSerializableExtra("CORSA");
        // Unchecked cast: the extra is expected to hold an ArrayList of O_corsa.
        post = (ArrayList<O_corsa>) helperObj;

        // Return results are read only for a round trip, so post_ritorno stays null for one-way
        // searches.
        if (Common.Viaggio_AR.equals(true)) {
            Serializable helper_ritorno = intent.getSerializableExtra("CORSA_R");
            post_ritorno = (ArrayList<O_corsa>) helper_ritorno;
        }

        String partenza = Common.currentViaggioAndata.getPartenza();
        String data = Common.currentViaggioAndata.getData();
        String ora = Common.currentViaggioAndata.getOra();
        posti = Common.currentViaggioAndata.getPosti();
        String arrivo = Common.currentViaggioAndata.getArrivo();

        cf = new LightingColorFilter(getResources().getColor(R.color.nero), getResources().getColor(R.color.bianco));
        imagePianifica = findViewById(R.id.imagePianifica);

        textAvviso = findViewById(R.id.textAvviso);
        textAvviso2 = findViewById(R.id.textAvviso2);
        textPartenza = findViewById(R.id.textPartenza);
        textData = findViewById(R.id.textData);
        textOra = findViewById(R.id.textOra);
        textPosti = findViewById(R.id.textPosti);
        textArrivo = findViewById(R.id.textArrivo);
        textPartenza.setText(partenza);
        textData.setText(data);
        textOra.setText(ora);

        // Singular label only for exactly one seat: "1" gives the persona string, "3" the persone
        // string. The count must parse as an integer, or Integer.valueOf throws.
        if (Integer.valueOf(posti)==1){
            textPosti.setText(posti + " " + getResources().getString(R.string.persona));
        }else{
            textPosti.setText(posti + " " + getResources().getString(R.string.persone));
        }
        textArrivo.setText(arrivo);

        // Round trips show the outbound icon, one-way searches the plain trip-planning icon.
        if (Common.Viaggio_AR.equals(true)){
            imagePianifica.setBackgroundResource(R.drawable.andata_bigicon);
        }else{
            imagePianifica.setBackgroundResource(R.drawable.pianifica_viaggo_icon);

        }
        // Exactly one of the two notices is visible. The first shows only when the list has a
        // first ride whose direction is "PC"; a null list, an empty list or any other direction
        // shows the second.
        if (post != null) {
            if (post.size() > 0) {
                if (post.get(0).getDirezione().equals("PC")) {
                    textAvviso.setVisibility(View.VISIBLE);
                    textAvviso2.setVisibility(View.INVISIBLE);
                } else {
                    textAvviso.setVisibility(View.INVISIBLE);
                    textAvviso2.setVisibility(View.VISIBLE);
                }
            } else {
                textAvviso.setVisibility(View.INVISIBLE);
                textAvviso2.setVisibility(View.VISIBLE);
            }
        } else {
            textAvviso.setVisibility(View.INVISIBLE);
            textAvviso2.setVisibility(View.VISIBLE);
        }


        mRecyclerView = findViewById(R.id.recyclerCorse);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);

        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives the same seat count and list. impostaClickListener casts mAdapter,
        // so it must run after this assignment.
        mAdapter = new A_Corse(CorsePartenza.this, posti, post);

        mRecyclerView.setAdapter(mAdapter);
        impostaClickListener();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            tornaIndietro();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key takes the same exit as the toolbar up arrow, so both use the reverse slide;
        // other keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro() {
        // The activity is finished first, then the left-in/right-out slide replaces the default
        // exit animation.
        finish();
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_right_out);
    }

    private void impostaClickListener() {
        ((A_Corse) mAdapter).setOnItemClickListener(new A_Corse.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.i("VIEW RECYCLE", " Clicked on Item " + position);
                // The row position is mapped back to its O_corsa through the adapter rather than
                // through the local list.
                O_corsa scelta = ((A_Corse) mAdapter).getmDataset(position);

                // Rows whose departure date is the string "FINE" do nothing on click.
                if (!scelta.getData_partenza().equals("FINE")) {

                    // Free seats are total minus booked; when fewer than requested, the ride is
                    // refused with an info toast. Example: 8 total, 6 booked, 3 requested gives 2
                    // < 3, refused; 2 requested passes, since the test is strict.
                    if ((Integer.valueOf(scelta.getNum_posti_totali())) - Integer.valueOf(scelta.getNum_posti_prenotati()) < Integer.valueOf(posti)) {


                        String NotEnough = CorsePartenza.this.getResources().getString(R.string.la_corsa_selezionata_non_contiene_abbastanza_posti_disponibili_a_fronte_di_quelli_richiesti);
                        Messaggio.toastyMessage(CorsePartenza.this, Messaggio.ToastyTipo.info,NotEnough);
                    } else {


                        // The choice is stored on the shared outbound trip before leaving, because
                        // CorseRitorno reads the outbound operator id from there.
                        Common.currentViaggioAndata.setCorsa(scelta);
                        if (Common.Viaggio_AR.equals(false)) {
                            Intent intent = new Intent(CorsePartenza.this, Dettaglio_Acquisto.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);
                        } else {

                            Intent intent = new Intent(CorsePartenza.this, CorseRitorno.class);
                            // The return list is forwarded under "CORSA_R", the key CorseRitorno
                            // reads.
                            intent.putExtra("CORSA_R", post_ritorno);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);
                        }

                    }


                }


            }
        });
    }


}
