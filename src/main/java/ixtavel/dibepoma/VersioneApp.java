/*
 * Shows the app's version name and code on one screen, followed by a flag read from the user
 * record that Paper stores locally. The home arrow and the back key both close it with the same
 * slide animation.
 */
package ixtavel.dibepoma;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.paperdb.Paper;

import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.utilita.Telefono;

public class VersioneApp extends AppCompatActivity {

	private O_User user = null;
	private TextView textVersioneApp;
	private Toolbar toolbar;
	private String test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_versione_app);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		//MI abilito la gestione del tasto home
		getSupportActionBar().setTitle(R.string.versione_dell_app);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Paper must be initialised before leggiUser reads from its book, so this call has to stay
		// ahead of it.
		Paper.init(this);

		leggiUser();

		textVersioneApp = findViewById(R.id.textVersioneApp);

		// leggiUser has already set test, so the text reads like "<versione> 1.2 (12) " plus that
		// flag, with nothing after the code when no user is stored.
		textVersioneApp.setText(getResources().getString(R.string.versione) + " " + Telefono.VersioneApp() + " (" + Telefono.VersioneAppCode() + ") " + test);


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

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tornaIndietro();
			return true;
		}
		// Other keys return false without reaching the superclass, so this screen leaves them
		// unhandled.
		return false;
	}

	private void tornaIndietro() {

		finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}


	private void leggiUser() {
		user = Paper.book().read("user");

		if (user != null) {
			test = user.getSw_test_pag();
		} else {
			test = "";
		}
	}

}
