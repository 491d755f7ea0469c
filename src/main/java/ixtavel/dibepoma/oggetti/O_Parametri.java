/*
 * Holds thirteen text settings in one mutable bean, built either empty and filled through the
 * setters, or in one step through the thirteen-argument constructor. Nothing here parses, checks
 * or converts a value. Any field a caller treats as a number, flag or address must be converted
 * and validated where it is read. No field has an initializer, so after the no-argument
 * constructor every getter returns null until its matching setter runs.
 */
package ixtavel.dibepoma.oggetti;

public class O_Parametri {
    /**
     * Every field is plain text, and no getter trims, parses or defaults it, so an empty string
     * and a missing value (null) stay distinct for callers.
     */
    private String ore_limite_disd;
    private String ore_limite_pren;
    private String num_posti_max;
    private String id_pag_gest_unico;
    private String test_pagamenti;
    private String tokenization_key;
    private String url_pdf_orari_traghetti;
    private String url_pdf_orari_navette;
    private String url_pdf_condizioni;
    private String min_ver_app;
    private String url_pagaNavetta;
    private String url_pagaTaxi;
    private String url_pdf_privacy;

    /**
     * Leaves all thirteen fields null, so each getter returns null until the matching setter is
     * called.
     */
    public O_Parametri() {
    }

    /**
     * Stores the arguments in declaration order. All thirteen are Strings, so swapping two
     * adjacent arguments compiles without error and silently puts a value in the wrong field. Null
     * arguments are stored as given.
     */
    public O_Parametri(String ore_limite_disd, String ore_limite_pren, String num_posti_max, String id_pag_gest_unico, String test_pagamenti, String tokenization_key, String url_pdf_orari_traghetti, String url_pdf_orari_navette, String url_pdf_condizioni, String min_ver_app, String url_pagaNavetta, String url_pagaTaxi, String url_pdf_privacy) {
        this.ore_limite_disd = ore_limite_disd;
        this.ore_limite_pren = ore_limite_pren;
        this.num_posti_max = num_posti_max;
        this.id_pag_gest_unico = id_pag_gest_unico;
        this.test_pagamenti = test_pagamenti;
        this.tokenization_key = tokenization_key;
        this.url_pdf_orari_traghetti = url_pdf_orari_traghetti;
        this.url_pdf_orari_navette = url_pdf_orari_navette;
        this.url_pdf_condizioni = url_pdf_condizioni;
        this.min_ver_app = min_ver_app;
        this.url_pagaNavetta = url_pagaNavetta;
        this.url_pagaTaxi = url_pagaTaxi;
        this.url_pdf_privacy = url_pdf_privacy;
    }

    public String getOre_limite_disd() {
        return ore_limite_disd;
    }

    public void setOre_limite_disd(String ore_limite_disd) {
        this.ore_limite_disd = ore_limite_disd;
    }

    public String getOre_limite_pren() {
        return ore_limite_pren;
    }

    public void setOre_limite_pren(String ore_limite_pren) {
        this.ore_limite_pren = ore_limite_pren;
    }

    public String getNum_posti_max() {
        return num_posti_max;
    }

    public void setNum_posti_max(String num_posti_max) {
        this.num_posti_max = num_posti_max;
    }

    public String getId_pag_gest_unico() {
        return id_pag_gest_unico;
    }

    public void setId_pag_gest_unico(String id_pag_gest_unico) {
        this.id_pag_gest_unico = id_pag_gest_unico;
    }

    public String getTest_pagamenti() {
        return test_pagamenti;
    }

    public void setTest_pagamenti(String test_pagamenti) {
        this.test_pagamenti = test_pagamenti;
    }

    public String getTokenization_key() {
        return tokenization_key;
    }

    public void setTokenization_key(String tokenization_key) {
        this.tokenization_key = tokenization_key;
    }

    public String getUrl_pdf_orari_traghetti() {
        return url_pdf_orari_traghetti;
    }

    public void setUrl_pdf_orari_traghetti(String url_pdf_orari_traghetti) {
        this.url_pdf_orari_traghetti = url_pdf_orari_traghetti;
    }

    public String getUrl_pdf_orari_navette() {
        return url_pdf_orari_navette;
    }

    public void setUrl_pdf_orari_navette(String url_pdf_orari_navette) {
        this.url_pdf_orari_navette = url_pdf_orari_navette;
    }

    public String getUrl_pdf_condizioni() {
        return url_pdf_condizioni;
    }

    public void setUrl_pdf_condizioni(String url_pdf_condizioni) {
        this.url_pdf_condizioni = url_pdf_condizioni;
    }

    public String getMin_ver_app() {
        return min_ver_app;
    }

    public void setMin_ver_app(String min_ver_app) {
        this.min_ver_app = min_ver_app;
    }

    public String getUrl_pagaNavetta() {
        return url_pagaNavetta;
    }

    public void setUrl_pagaNavetta(String url_pagaNavetta) {
        this.url_pagaNavetta = url_pagaNavetta;
    }

    public String getUrl_pagaTaxi() {
        return url_pagaTaxi;
    }

    public void setUrl_pagaTaxi(String url_pagaTaxi) {
        this.url_pagaTaxi = url_pagaTaxi;
    }

    public String getUrl_pdf_privacy() {
        return url_pdf_privacy;
    }

    /**
     * Like the other setters, this replaces the field with no check, so passing null clears a
     * value that was set before.
     */
    public void setUrl_pdf_privacy(String url_pdf_privacy) {
        this.url_pdf_privacy = url_pdf_privacy;
    }
}
