/*
 * Builds the info/settings screen: a toolbar with an up arrow and six tappable rows, each opening
 * another activity with a slide-in animation. Only the terms-of-use row checks connectivity first
 * through isOnline; when offline it shows that helper's alert instead of navigating, while the
 * other rows navigate unconditionally. The toolbar's up arrow and the hardware back key both go
 * through tornaIndietro, which finishes the activity and plays the mirrored slide, so leaving
 * looks like the reverse of arriving.
 */
package ixtavel.dibepoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ixtavel.dibepoma.utilita.isOnline;

public class Impostazioni extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);

        //setto la toolbar
        toolbar = findViewById(R.id.toolbar);
        // Registering the toolbar as the action bar must come before the two getSupportActionBar
        // calls below, which use its result without a null check.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.info);
        // Shows the up arrow; taps on it reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All six rows must exist in the layout, otherwise the setOnClickListener calls below
        // throw NullPointerException.
        RelativeLayout condizione = findViewById(R.id.relativeCondizione);
        RelativeLayout privacy = findViewById(R.id.relativePrivacy);
        RelativeLayout infoSviluppatore = findViewById(R.id.relativeInfoSviluppatore);
        RelativeLayout versioneApp = findViewById(R.id.relativeVersioneApp);
        RelativeLayout doveSiamo = findViewById(R.id.relativeDoveSiamo);
        RelativeLayout login = findViewById(R.id.relativeLogin);

        //CONDIZIONI DI UTILIZZO
        condizione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this destination is gated on connectivity; when offline the helper's alert
                // appears and no activity starts.
                if(isOnline.isOnline(Impostazioni.this)) {
                    // Any exception from starting the activity is printed and swallowed, leaving
                    // the user on this screen.
                    try {
                        Intent intent = new Intent(Impostazioni.this, CondizioniUtilizzo.class);
                        startActivity(intent);
                        // Called right after startActivity so this enter/exit pair replaces the
                        // default transition; tornaIndietro plays the mirrored pair on the way
                        // back.
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else
                {
                    isOnline.alertNotOnline(Impostazioni.this);
                }
            }
        });

        //PRIVACY
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Impostazioni.this, Privacy.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        //INFORMAZIONI SVILUPPATORE
        infoSviluppatore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Impostazioni.this, InfoSviluppatore.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        //VERSIONE APP
        versioneApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Impostazioni.this, VersioneApp.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        //DOVE SIAMO
        doveSiamo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Impostazioni.this, DoveSiamo.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        //LOGIN
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Impostazioni.this, Login.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item falls through to the superclass.
        if(item.getItemId()==android.R.id.home) {
            tornaIndietro();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Returning true consumes the back key so the default back handling does not also run;
        // every other key returns false, which reports it as unhandled without passing it to the
        // superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro(){
        // Called after finish so the left-in/right-out pair replaces the default closing
        // animation.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
