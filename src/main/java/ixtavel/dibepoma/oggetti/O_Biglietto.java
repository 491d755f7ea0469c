/*
 * Holds one booked ticket as ObjectBox data: the departure and arrival stops, status, code, PNR,
 * departure date and times, and booking and cancellation dates, all as strings. Every string field
 * starts as "", so a new instance returns "" rather than null from its getters. The class has only
 * getters and no setters.
 */
package ixtavel.dibepoma.oggetti;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * ObjectBox entity O_Biglietto, described by O_Biglietto_, O_BigliettoCursor and MyObjectBox.
 * The field names are the property names of the model, since ObjectBox reads rows back into
 * these fields by name.
 */
@Entity
public class O_Biglietto {

    /**
     * Package-private: O_BigliettoCursor writes the assigned id here and the id getter reads it.
     */
    @Id
    long id;

    private String partenza = "";
    private String arrivo = "";
    private String stato = "";
    private String codice = "";
    private String pnr = "";
    private String data_partenza = "";
    private String orario_partenza = "";
    private String orario_arrivo = "";
    private String data_prenotazione = "";
    private String data_disdetta = "";

    /**
     * ObjectBox creates instances through this public no-argument constructor before it sets their
     * fields.
     */
    public O_Biglietto() {
    }

    public String getPartenza() {
        return partenza;
    }

    public String getArrivo() {
        return arrivo;
    }

    public String getStato() {
        return stato;
    }

    public String getCodice() {
        return codice;
    }

    public String getPnr() {
        return pnr;
    }

    public String getData_partenza() {
        return data_partenza;
    }

    public String getOrario_partenza() {
        return orario_partenza;
    }

    public String getOrario_arrivo() {
        return orario_arrivo;
    }

    public String getData_prenotazione() {
        return data_prenotazione;
    }

    public String getData_disdetta() {
        return data_disdetta;
    }
}
