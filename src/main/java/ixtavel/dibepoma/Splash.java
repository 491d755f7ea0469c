package ixtavel.dibepoma;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Waits 5000 ms, then opens MainActivity and finishes, so Back does not return here.
        try { Thread.sleep (5000); } catch (InterruptedException ex) { ex.printStackTrace(); }
        startActivity(new Intent(Splash.this, MainActivity.class));

        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
        finish();
    }
}
