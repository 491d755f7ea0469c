/*
 * Holds six text fields in a mutable, Serializable bean, built empty or through the six-argument
 * constructor. Each field starts as an empty string. Only String fields are kept, so standard Java
 * serialization covers the whole object.
 */
package ixtavel.dibepoma.oggetti;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the computed one changes when fields change, and instances
 * written before such a change stop deserializing.
 */
public class O_prenotazione implements Serializable {
    private String suppl_info = "";
    private String id_pren = "";
    private String costo_totale = "";
    private String sw_aerop = "";
    private String num_posti = "";
    private String biglietti = "";


    public O_prenotazione() {
    }

    /**
     * Stores the six arguments in order; null arguments replace the empty-string defaults.
     */
    public O_prenotazione(String suppl_info, String id_pren, String costo_totale, String sw_aerop, String num_posti, String biglietti) {
        this.suppl_info = suppl_info;
        this.id_pren = id_pren;
        this.costo_totale = costo_totale;
        this.sw_aerop = sw_aerop;
        this.num_posti = num_posti;
        this.biglietti = biglietti;
    }

    public String getSuppl_info() {
        return suppl_info;
    }

    public void setSuppl_info(String suppl_info) {
        this.suppl_info = suppl_info;
    }

    public String getId_pren() {
        return id_pren;
    }

    public void setId_pren(String id_pren) {
        this.id_pren = id_pren;
    }

    public String getCosto_totale() {
        return costo_totale;
    }

    public void setCosto_totale(String costo_totale) {
        this.costo_totale = costo_totale;
    }

    public String getSw_aerop() {
        return sw_aerop;
    }

    public void setSw_aerop(String sw_aerop) {
        this.sw_aerop = sw_aerop;
    }

    public String getNum_posti() {
        return num_posti;
    }

    public void setNum_posti(String num_posti) {
        this.num_posti = num_posti;
    }

    public String getBiglietti() {
        return biglietti;
    }

    public void setBiglietti(String biglietti) {
        this.biglietti = biglietti;
    }
}
