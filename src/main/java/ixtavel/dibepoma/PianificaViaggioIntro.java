/*
 * Entry screen for trip planning with two buttons: one opens the timetable screen OrariPdf, the
 * other the planning form PianificaViaggio, both with a right-to-left slide. Back, from the
 * toolbar arrow or the key, closes it with the reverse slide.
 */
package ixtavel.dibepoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import info.hoang8f.widget.FButton;

public class PianificaViaggioIntro extends AppCompatActivity {

    private Button btnOrari;
    private FButton btnProcedi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pianifica_viaggio_intro);

        btnOrari = findViewById(R.id.btnOrari);

        btnProcedi = findViewById(R.id.btnProcedi);
        btnProcedi.setCornerRadius(30);

        btnOrari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PianificaViaggioIntro.this, OrariPdf.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });

        btnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PianificaViaggioIntro.this, PianificaViaggio.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });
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
        // Consuming Back here with true stops the default close, which would skip the custom
        // animation; other keys return false and are left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro() {
        // Called right before overridePendingTransition so the reverse slide applies to this
        // screen closing.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
