/*
 * Shows the confirmation screen after a ticket purchase, with the email address and ticket PDF URL
 * taken from the launching Intent. The PDF button passes the URL to ViewPdf, or shows an alert
 * when the URL is empty. The close button, the toolbar home item and the Back key all go through
 * tornaIndietro. That method restarts MainActivity as a fresh task rather than returning to the
 * screens that led here.
 */
package ixtavel.dibepoma;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import info.hoang8f.widget.FButton;

import ixtavel.dibepoma.utilita.Messaggio;

public class BigliettoAcquistato extends AppCompatActivity {

    private Button btnChiudi;
    private FButton btnPDF;
    private TextView textMail;

    /**
     * Both fields are replaced in onCreate by the "MAIL" and "PDF" extras. An empty urlPDF means
     * the PDF is not available.
     */
    private String indirizzoMail = "";
    private String urlPDF = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biglietto_acquistato);

        // The extras are read once, at creation. The keys "MAIL" and "PDF" must match the ones the
        // launching screen puts.
        Intent intent	= getIntent();
        indirizzoMail   = intent.getStringExtra("MAIL");
        urlPDF          = intent.getStringExtra("PDF");

        btnChiudi = findViewById(R.id.btnChiudi);
        btnPDF    = findViewById(R.id.btnPDF);
        // FButton styling gives rounded corners, the primary color and no shadow.
        btnPDF.setCornerRadius(30);
        btnPDF.setButtonColor(getResources().getColor(R.color.colorPrimary));
        btnPDF.setShadowEnabled(false);

        textMail  = findViewById(R.id.textMail);
        textMail.setText(indirizzoMail);

        btnChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tornaIndietro();
            }
        });

        btnPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an empty URL the viewer is not opened, and the user gets the "not
                // available" alert instead.
                if (!urlPDF.equals("")) {
                    Intent pdf = new Intent(BigliettoAcquistato.this, ViewPdf.class);
                    // ViewPdf expects the address under the key "URLPDF", which is a different key
                    // from the one this screen receives it under.
                    pdf.putExtra("URLPDF", urlPDF);
                    startActivity(pdf);
                    // The new screen slides in from the right while this one leaves to the left.
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);


                }
                else {
                    Messaggio.alertMessage(BigliettoAcquistato.this, getResources().getString(R.string.attenzione_),
                            getResources().getString(R.string.al_momento_il_documento_pdf_non_e_disponibile));
                }
            }
        });

    }

    // *********************************************************************************************
    // Sopraffazione Toolbar
    // *********************************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home arrow behaves exactly like the close button.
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

        // Back is consumed here. Other keys return false without reaching the superclass, so this
        // screen reports them as not handled.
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
        Intent menuPrincipale = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack. Back from MainActivity then
        // cannot return to this screen or to the purchase steps before it.
        menuPrincipale.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(menuPrincipale);
        finish();
    }

    // *********************************************************************************************
    // appInstalledOrNot
    // *********************************************************************************************
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }


}
