/*
 * Shows a developer info screen with a tinted logo and a contact button that opens a pre-filled
 * email through an app chooser. The email body carries the app version name and code and the
 * Android release, all read from Telefono, so each message arrives with device details. The up
 * arrow and the back key both leave through tornaIndietro with the reverse slide animation.
 */
package ixtavel.dibepoma;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.hoang8f.widget.FButton;

import ixtavel.dibepoma.utilita.Telefono;

public class InfoSviluppatore extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView imageLogo;
    private ColorFilter cf;
    private FButton btnContattaci;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_sviluppatore);

        //setto la toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.info_sviluppatore);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageLogo = findViewById(R.id.imageLogo);

        btnContattaci = findViewById(R.id.btnContattaci);
        btnContattaci.setCornerRadius(30);

        // LightingColorFilter multiplies each pixel's RGB by the first color, then adds the
        // second, with each channel clamped to 255, so the logo is recolored from the two resource
        // colors.
        cf = new LightingColorFilter(getResources().getColor(R.color.nero), getResources().getColor(R.color.arancione));
        imageLogo.setColorFilter(cf);

        btnContattaci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 MIME type steers the chooser toward email-capable apps rather
                // than every share target.
                intent.setType("message/rfc822");
                // EXTRA_EMAIL expects a String array, even for a single recipient.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "supporto@sviluppatore.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.supporto_dell_app) + " Ditta Esempio [Android]");
                // The body lines are: version name with the code in parentheses (name 1.2 and code
                // 12 give 1.2(12)), then the Android release, then a prompt followed by two
                // newlines so the user's text starts after a blank line.
                intent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.versione_app_) + " " + Telefono.VersioneApp() + "(" + Telefono.VersioneAppCode() + ")" + '\n' +
                                getResources().getString(R.string.versione) + " Android: " + Telefono.ReleaseSO() + '\n' +
                                getResources().getString(R.string.hai_qualcosa_da_dirci_scrivilo_pure_qui_sotto_) + '\n' + '\n');
                try {
                    // createChooser always shows the picker; when no app can take the intent,
                    // ActivityNotFoundException is turned into a short toast instead of a crash.
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.invia_e_mail_con_)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(InfoSviluppatore.this, getResources().getString(R.string.non_ci_sono_client_email_installati), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            tornaIndietro();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro(){
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
