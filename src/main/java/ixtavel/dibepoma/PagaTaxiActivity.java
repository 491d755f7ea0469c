/*
 * Shows the ticket in Common.currentBigliettoTaxi and loads its taxi payment page into a WebView.
 * onCreate fills four text views with the route, the departure date and time, the seats and the
 * code with PNR. It then builds the page URL from Common.parametri.getUrl_pagaTaxi and query
 * parameters for the ticket id, code and PNR, the language from Lingua, and sys=android.
 * JavaScript is on, and CustomWebViewClient keeps every followed link inside the same WebView.
 * Common.currentBigliettoTaxi has to be set before this activity starts.
 */
package ixtavel.dibepoma;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.webpagamenti.CustomWebViewClient;

/**
 * Shows the ticket checked by TaxiDatiViaggioActivity (Common.currentBigliettoTaxi) and opens the
 * taxi payment page of the parameters for it in a WebView.
 */
public class PagaTaxiActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paga_taxi);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.paga_taxi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ticket is read once in onCreate, so a later change to the shared field does not
        // update the screen.
        O_Biglietto_Acquistato biglietto = Common.currentBigliettoTaxi;

        // dati del biglietto
        ((TextView) findViewById(R.id.textViaggio)).setText(biglietto.getDescr_fermata_part() + " - " + biglietto.getDescr_fermata_arr());
        ((TextView) findViewById(R.id.textDataOra)).setText(biglietto.getData_part_str() + " " + biglietto.getOra_part_str());
        // The seat count is a string: only exactly "1" takes the singular word, and anything else,
        // such as "2" or "01", takes the plural.
        if (biglietto.getN_posti_rich().equals("1")) {
            ((TextView) findViewById(R.id.textPosti)).setText(biglietto.getN_posti_rich() + " " + getResources().getString(R.string.persona));
        } else {
            ((TextView) findViewById(R.id.textPosti)).setText(biglietto.getN_posti_rich() + " " + getResources().getString(R.string.persone));
        }
        ((TextView) findViewById(R.id.textCodice)).setText(getResources().getString(R.string.codice_biglietto_m) + ": " + biglietto.getCod_biglietto()
                + " - " + getResources().getString(R.string.pnr_m) + ": " + biglietto.getPnr_biglietto());

        // pagina di pagamento del biglietto
        webView = findViewById(R.id.webView);
        // Android WebViews have JavaScript off by default; this turns it on for every page loaded
        // here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        // The values are appended in a fixed order: with id 7, code AB, PNR X1 and language L the
        // query becomes ?id_biglietto=7&cod_biglietto=AB&pnr_biglietto=X1&lingua=L&sys=android.
        webView.loadUrl(Common.parametri.getUrl_pagaTaxi() + "?id_biglietto=" + biglietto.getId_biglietto()
                + "&cod_biglietto=" + biglietto.getCod_biglietto() + "&pnr_biglietto=" + biglietto.getPnr_biglietto()
                + "&lingua=" + Lingua.LinguaLocaleImpostata() + "&sys=android");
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
