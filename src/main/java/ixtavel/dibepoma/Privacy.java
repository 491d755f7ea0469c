/*
 * Reuses the CondizioniUtilizzo screen for the privacy document. After the parent's onCreate it
 * retitles the toolbar and pDialog, and urlPdf returns the privacy PDF URL.
 */
package ixtavel.dibepoma;

import android.os.Bundle;

import ixtavel.dibepoma.common.Common;

/**
 * The privacy screen: CondizioniUtilizzo's screen showing the privacy PDF of the parameters.
 */
public class Privacy extends CondizioniUtilizzo {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These calls must follow super.onCreate, which sets up the action bar and pDialog.
        getSupportActionBar().setTitle(R.string.privacy);
        pDialog.setTitle(R.string.privacy);
    }

    @Override
    protected String urlPdf() {
        return Common.parametri.getUrl_pdf_privacy();
    }
}
