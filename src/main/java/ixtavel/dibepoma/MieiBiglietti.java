/*
 * Shows the purchased tickets kept in ObjectBox in a RecyclerView and keeps that list current
 * after a cancellation. The adapter starts empty, and caricaBiglietti fills it from the box: once
 * at the end of onCreate, then again each time a screen started with RICHIESTA_BIGLIETTO returns
 * RESULT_OK. The row tap and the cancel button share that one request code, so a successful result
 * from either screen reloads the list. The back key and the up arrow both go through
 * tornaIndietro, which closes the screen with the reverse slide.
 */
package ixtavel.dibepoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.hoang8f.widget.FButton;

import io.objectbox.Box;

import java.util.ArrayList;

import ixtavel.dibepoma.adapter.A_Biglietti;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.utilita.ObjectBox;

/**
 * Lists the tickets stored in the ObjectBox box of O_Biglietto_Acquistato. A row opens
 * DettagliBiglietto and the button opens BigliettoDisdire, both for a result: RESULT_OK means a
 * ticket was cancelled, and the list is read again.
 */
public class MieiBiglietti extends AppCompatActivity {

    /**
     * One request code serves both DettagliBiglietto and BigliettoDisdire, so onActivityResult
     * cannot tell which screen answered.
     */
    private static final int RICHIESTA_BIGLIETTO = 1;

    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private A_Biglietti mAdapter;
    private FButton btnDisdici;

    private Box<O_Biglietto_Acquistato> bigliettoBox; // TABELLA PER OBJECTBOX

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miei_biglietti);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.miei_biglietti);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The box is taken after App.onCreate has passed the context to ObjectBox, and it must
        // exist before caricaBiglietti runs at the end of onCreate.
        bigliettoBox = ObjectBox.get().boxFor(O_Biglietto_Acquistato.class);

        mRecyclerView = findViewById(R.id.recyclerBiglietti);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list so the RecyclerView has one at once;
        // caricaBiglietti replaces the contents.
        mAdapter = new A_Biglietti(MieiBiglietti.this, new ArrayList<O_Biglietto_Acquistato>());
        mRecyclerView.setAdapter(mAdapter);

        // apre i dettagli del biglietto scelto
        mAdapter.setOnItemClickListener(new A_Biglietti.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                O_Biglietto_Acquistato biglietto = mAdapter.getmDataset(position);
                Intent intent = new Intent(MieiBiglietti.this, DettagliBiglietto.class);
                // Only the ticket id and the two stop descriptions go in the intent, under the
                // keys IDBIGLIETTO, PARTENZA and ARRIVO.
                intent.putExtra("IDBIGLIETTO", biglietto.getId_biglietto());
                intent.putExtra("PARTENZA", biglietto.getDescr_fermata_part());
                intent.putExtra("ARRIVO", biglietto.getDescr_fermata_arr());
                startActivityForResult(intent, RICHIESTA_BIGLIETTO);
                // The transition is set right after the start, so the new screen slides in from
                // the right.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        // disdetta con codice e PNR
        btnDisdici = findViewById(R.id.btnDisdici);
        btnDisdici.setCornerRadius(30);
        btnDisdici.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MieiBiglietti.this, BigliettoDisdire.class);
                startActivityForResult(intent, RICHIESTA_BIGLIETTO);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        caricaBiglietti();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, leaves the list as it is.
        if (requestCode == RICHIESTA_BIGLIETTO && resultCode == RESULT_OK) {
            caricaBiglietti();
        }
    }

    /**
     * Reads every stored ticket into the list.
     */
    private void caricaBiglietti() {
        // getAll reads every entity in the box in one call, and the result is copied into a new
        // ArrayList before setFilter gets it; an empty box gives an empty list.
        mAdapter.setFilter(new ArrayList<O_Biglietto_Acquistato>(bigliettoBox.getAll()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        // Other keys return false without calling super.onKeyDown.
        return false;
    }

    private void tornaIndietro() {
        // finish comes first and the transition override after it, so the closing screen slides
        // out to the right.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
