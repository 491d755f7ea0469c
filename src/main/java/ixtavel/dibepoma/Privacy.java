package ixtavel.dibepoma;

import ixtavel.dibepoma.common.Common;

/**
 * The privacy screen: CondizioniUtilizzo's screen showing the privacy PDF of the parameters.
 */
public class Privacy extends CondizioniUtilizzo {

    @Override
    protected String urlPdf() {
        return Common.parametri.getUrl_pdf_privacy();
    }
}
