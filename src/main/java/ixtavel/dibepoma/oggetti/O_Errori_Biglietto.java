/*
 * Holds three text values, esito, motivo_errore and suppl_info, each starting as the empty string;
 * unlike O_Biglietto_Acquistato it has no ObjectBox annotation and is not Serializable, and its
 * constructor and setters store arguments unchanged, null included.
 */
package ixtavel.dibepoma.oggetti;

public class O_Errori_Biglietto {

    private String esito = "";
    private String motivo_errore = "";
    private String suppl_info = "";

    public O_Errori_Biglietto() {
    }

    public O_Errori_Biglietto(String esito, String motivo_errore, String suppl_info) {
        this.esito = esito;
        this.motivo_errore = motivo_errore;
        this.suppl_info = suppl_info;
    }

    public String getEsito() {
        return esito;
    }

    public void setEsito(String esito) {
        this.esito = esito;
    }

    public String getMotivo_errore() {
        return motivo_errore;
    }

    public void setMotivo_errore(String motivo_errore) {
        this.motivo_errore = motivo_errore;
    }

    public String getSuppl_info() {
        return suppl_info;
    }

    public void setSuppl_info(String suppl_info) {
        this.suppl_info = suppl_info;
    }
}
