/*
 * Displays the terms-and-conditions PDF in a WebView by loading an online document viewer page
 * with the PDF address attached. The address is read from shared parameters through urlPdf. init
 * creates a progress dialog and starts the load. listener installs a client that shows the dialog
 * when a page starts and dismisses it when the page finishes. The toolbar home item and the Back
 * key both close the screen with a sliding animation.
 */
package ixtavel.dibepoma;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ixtavel.dibepoma.common.Common;

public class CondizioniUtilizzo extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Created in init. The WebViewClient callbacks and onDestroy both use it.
     */
    ProgressDialog pDialog;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condizioni_utilizzo);

        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.termini_e_condizioni);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        // The viewer page is loaded with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);

        // init creates pDialog, which the client installed by listener shows and dismisses.
        init();
        listener();
    }

    // *********************************************************************************************
    // Sopraffazione Toolbar
    // *********************************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // *********************************************************************************************
    // Sopraffazione back button
    // *********************************************************************************************

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and closes the screen. Other keys return false without reaching the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }

        return false;
    }

    // *********************************************************************************************
    // tornaIndietro()
    // *********************************************************************************************

    private void tornaIndietro() {
        // The screen leaves to the right as the previous one slides in from the left, the reverse
        // of the forward transition.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    // *********************************************************************************************
    // init
    // *********************************************************************************************
    private void init() {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(R.string.termini_e_condizioni_pdf);
        pDialog.setMessage(getResources().getString(R.string.caricamento_));
        pDialog.setIndeterminate(false);
        // Back cancels it, so a stalled load does not block the screen's own Back and toolbar.
        // Otherwise onPageFinished dismisses it.
        pDialog.setCancelable(true);

        // The PDF address is placed as the url parameter of the viewer page in embedded mode, so
        // the WebView shows the viewer's rendering rather than fetching the PDF itself.
        String pdfURL = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlPdf();
        webView.loadUrl(pdfURL);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity's window.
        pDialog.dismiss();
        super.onDestroy();
    }

    protected String urlPdf() {
        // The address is read from Common.parametri each time this is called.
        return Common.parametri.getUrl_pdf_condizioni();
    }

    // *********************************************************************************************
    // listener
    // *********************************************************************************************
    private void listener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This runs for each page load in the WebView, so the dialog can appear more than
                // once. Each finished load dismisses it again.
                pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pDialog.dismiss();
            }
        });

    }



}
