/*
 * Lists return ride results for the trip in Common.currentViaggioRitorno and lets the user pick
 * one, once an outbound ride is already stored on Common.currentViaggioAndata. onCreate reads the
 * list from the "CORSA_R" extra, fills the header from the shared return trip, tints the car icon
 * by the outbound ride's operator id, and binds the list to an A_CorseRitorno adapter. A click on
 * a ride with enough free seats continues to Dettaglio_Acquisto only if its operator id matches
 * the outbound one. Otherwise a dialog offers buying the outbound leg alone. onResume sets
 * Common.Viaggio_AR back to true, undoing the one-way switch that the dialog choices make.
 */
package ixtavel.dibepoma;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import ixtavel.dibepoma.adapter.A_CorseRitorno;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_corsa;
import ixtavel.dibepoma.utilita.ChangeColor;
import ixtavel.dibepoma.utilita.Messaggio;

public class CorseRitorno extends AppCompatActivity {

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
    private ImageView imageCar;
    private ImageView imageData;
    private ImageView imageOra;
    private ImageView imagePosti;
    private ImageView imagePosizioneArrivo;
    private ImageView imagePosizione;

    private ColorFilter cf;

    /**
     * Return results from the intent; when null, only the second notice is shown.
     */
    private ArrayList<O_corsa> post = null;
    /**
     * Requested seat count from the shared return trip, as a numeric string; reused by the adapter
     * and by the free-seat check on click.
     */
    private String posti = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corse_ritorno);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.risultati_ritorno);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Messaggio.configToasty(this);

        Intent intent = this.getIntent();
        Serializable helperObj = intent.getSerializableExtra("CORSA_R");
        // Unchecked cast: the extra is expected to hold an ArrayList of O_corsa.
        post = (ArrayList<O_corsa>) helperObj;

        String partenza = Common.currentViaggioRitorno.getPartenza();
        String data = Common.currentViaggioRitorno.getData();
        String ora = Common.currentViaggioRitorno.getOra();
        posti = Common.currentViaggioRitorno.getPosti();
        String arrivo = Common.currentViaggioRitorno.getArrivo();

        cf = new LightingColorFilter(getResources().getColor(R.color.nero), getResources().getColor(R.color.bianco));
        imageCar = findViewById(R.id.imageCar);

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
        // Singular label only for exactly one seat; the string must parse as an integer, or
        // Integer.valueOf throws.
        if (Integer.valueOf(posti)==1){
            textPosti.setText(posti + " " + getString(R.string.persona));
        }else{
            textPosti.setText(posti + " " + getString(R.string.persone));
        }
        textArrivo.setText(arrivo);


        // The icon colour follows the outbound ride chosen earlier: operator id "1" gets neon
        // blue, any other id orange. A ride must already be set on currentViaggioAndata for this
        // call to work.
        if (Common.currentViaggioAndata.getCorsa().getId_gest().equals("1")) {
            ChangeColor.colorFilterImageView(this, imageCar, R.color.nero, R.color.neon_blue);
        } else {
            ChangeColor.colorFilterImageView(this, imageCar, R.color.nero, R.color.arancione);
        }
        // Exactly one notice is visible. The first shows only when the first ride's direction is
        // "PC"; null, empty or any other direction shows the second.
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

        mRecyclerView = findViewById(R.id.recyclerCorseRitorno);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);

        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The click listener below casts mAdapter, so it is attached only after the adapter is
        // created and set.
        mAdapter = new A_CorseRitorno(CorseRitorno.this, posti, post);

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
        // Back key and toolbar up arrow share one exit with the reverse slide; other keys return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro() {
        finish();
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_right_out);
    }

    private void impostaClickListener() {
        ((A_CorseRitorno) mAdapter).setOnItemClickListener(new A_CorseRitorno.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.i("VIEW RECYCLE", " Clicked on Item " + position);
                O_corsa scelta = ((A_CorseRitorno) mAdapter).getmDataset(position);



                // Rows whose departure date is the string "FINE" ignore clicks.
                if (!scelta.getData_partenza().equals("FINE")) {
                    // Free seats are total minus booked. Example: 10 total, 9 booked, 2 requested
                    // gives 1 < 2, so an info toast refuses the ride.
                    if ((Integer.valueOf(scelta.getNum_posti_totali())) - Integer.valueOf(scelta.getNum_posti_prenotati()) < Integer.valueOf(posti)) {
                        String NotEnough = CorseRitorno.this.getResources().getString(R.string.la_corsa_selezionata_non_contiene_abbastanza_posti_disponibili_a_fronte_di_quelli_richiesti);
                        Messaggio.toastyMessage(CorseRitorno.this, Messaggio.ToastyTipo.info,NotEnough);
                    } else {
                        // The return ride must share the operator id of the stored outbound ride.
                        // For example, outbound "1" with return "2" opens the different-operator
                        // dialog instead of proceeding.
                        if (Common.currentViaggioAndata.getCorsa().getId_gest().equals(scelta.getId_gest())) {


                            // The ride is stored on the shared return trip only on a match, so a
                            // mismatch leaves any earlier return choice untouched.
                            Common.currentViaggioRitorno.setCorsa(scelta);
                            Intent intent = new Intent(CorseRitorno.this, Dettaglio_Acquisto.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);
                        } else {
                            alertInfoViaggioVettoriDiversi();
                        }
                    }
                }


            }
        });
    }

    /**
     * Builds a plain cancelable dialog. Its OK button switches the booking to one-way and opens
     * Dettaglio_Acquisto; its cancel button only closes it.
     */
    private void alertMessage(String titolo, String messaggio) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titolo);

        builder.setMessage(messaggio);


        builder.setCancelable(true);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Clearing the flag makes the booking one-way from here on; onResume sets
                        // it back if the user returns to this screen.
                        Common.Viaggio_AR = false;
                        Intent intent = new Intent(CorseRitorno.this, Dettaglio_Acquisto.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);

                    }
                });


        builder.setNegativeButton(
                getString(R.string.annulla_m),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Shows the custom dialog for a return ride whose operator differs from the outbound one. The
     * dialog cannot be dismissed by back or an outside tap, so the user must tap one of its two
     * rows. The outbound-only row clears the round-trip flag and opens Dettaglio_Acquisto. The
     * return row just closes the dialog, leaving the list open for another pick.
     */
    private void alertInfoViaggioVettoriDiversi(){
        // Qui personalizzazione con Layout

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

        // The activity content view is passed only as the parent for layout parameters;
        // attachToRoot false keeps the inflated view detached until the dialog takes it.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_info_gestori_diversi_ritorno, viewGroup, false);


        LinearLayout linearSoloAndata = dialogView.findViewById(R.id.linearSoloAndata);
        LinearLayout linearRitorno = dialogView.findViewById(R.id.linearRitorno);





        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // Cancelability is set on the built dialog, which is the instance actually shown.
        alertDialog.setCancelable(false);

        linearSoloAndata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Common.Viaggio_AR = false;
                Intent intent = new Intent(CorseRitorno.this, Dettaglio_Acquisto.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);

            }
        });
        linearRitorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();



            }
        });



        alertDialog.show();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and again whenever the user returns from Dettaglio_Acquisto,
        // restoring the round-trip flag that the one-way choices cleared.
        Common.Viaggio_AR = true;
    }

}
