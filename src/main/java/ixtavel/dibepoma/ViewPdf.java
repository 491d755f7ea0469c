/*
 * Downloads a PDF from the URL passed in the "URLPDF" extra and shows it in a PDFView. The stream
 * is opened on an AsyncTask background thread, and a toast tells the user when the document cannot
 * be read. Home and back both finish the screen with a slide transition.
 */
package ixtavel.dibepoma;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ixtavel.dibepoma.utilita.Messaggio;

public class ViewPdf extends AppCompatActivity {

	private String urlPdf;
	private PDFView pdfView;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pdf);

		// urlPdf is set only when the intent carries extras; otherwise it stays null.
		if ((getIntent().getExtras()) != null)
			urlPdf = getIntent().getExtras().getString("URLPDF");

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Pdf Viaggio");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		pdfView = findViewById(R.id.pdfView);


		// The network read happens in doInBackground because Android rejects network access on the
		// main thread. The task returns nothing and has no completion step.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {

					// A malformed URL throws MalformedURLException, a subclass of IOException, so
					// it reaches the same catch as a failed connection.
					InputStream pdf = new URL(urlPdf).openStream();
					pdfView.fromStream(pdf)
							.defaultPage(0)
							.enableAnnotationRendering(true)
							.spacing(10)
							.load();

				} catch (IOException ex) {
					// A failed download or read leaves the viewer empty, with a message.
					ex.printStackTrace();
					Messaggio.toastyMessageUi(ViewPdf.this, Messaggio.ToastyTipo.info,
							getResources().getString(R.string.al_momento_il_documento_pdf_non_e_disponibile));
				}

				return null;
			}

		}.execute();

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar menu items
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
		return false;
	}

	private void tornaIndietro() {

		finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);

	}

}
