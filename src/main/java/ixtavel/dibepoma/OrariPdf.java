/*
 * Offers two timetable buttons, shuttles and ferries, each bound to a PDF URL taken from
 * Common.parametri. Both buttons go through apriPdf, which first checks for an empty URL, then for
 * a network connection, and only then starts ViewPdf with the URL under the extra URLPDF. With no
 * URL the user gets an info toast, and when offline an alert from isOnline. configToasty runs in
 * onCreate before any toast can appear.
 */
package ixtavel.dibepoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.hoang8f.widget.FButton;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.isOnline;

/**
 * Offers the two timetables of the parameters, shuttles and ferries, and shows the chosen PDF in
 * ViewPdf (extra "URLPDF").
 */
public class OrariPdf extends AppCompatActivity {

    private Toolbar toolbar;
    private FButton btnNavette;
    private FButton btnTraghetti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orari_pdf);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.orari);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The Toasty setup is applied before the buttons are wired, so any toast from apriPdf uses
        // it.
        Messaggio.configToasty(this);

        btnNavette = findViewById(R.id.btnNavette);
        btnNavette.setCornerRadius(30);
        btnNavette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read when the button is tapped, so it reflects whatever
                // Common.parametri holds at that moment.
                apriPdf(Common.parametri.getUrl_pdf_orari_navette());
            }
        });

        btnTraghetti = findViewById(R.id.btnTraghetti);
        btnTraghetti.setCornerRadius(30);
        btnTraghetti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriPdf(Common.parametri.getUrl_pdf_orari_traghetti());
            }
        });
    }

    /**
     * An empty URL means the parameters have no such timetable.
     */
    private void apriPdf(String url) {
        // The empty check comes before the connection check, so a missing timetable is reported
        // even when offline.
        if (url.equals("")) {
            Messaggio.toastyMessage(OrariPdf.this, Messaggio.ToastyTipo.info,
                    getResources().getString(R.string.al_momento_il_documento_pdf_non_e_disponibile));
        } else if (isOnline.isOnline(OrariPdf.this)) {
            // ViewPdf returns nothing to this screen, so it is started with a plain startActivity.
            Intent intent = new Intent(OrariPdf.this, ViewPdf.class);
            intent.putExtra("URLPDF", url);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
        } else {
            isOnline.alertNotOnline(OrariPdf.this);
        }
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
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
