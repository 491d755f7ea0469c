/*
 * Bundles an O_corsa and an O_prenotazione with ten text fields in one mutable bean, built either
 * empty or through the twelve-argument constructor. It holds references only: the getters hand
 * back the same O_corsa and O_prenotazione objects that were set, so changes made through those
 * objects are seen here too. The ten text fields start as empty strings, while the two object
 * fields start as null.
 */
package ixtavel.dibepoma.oggetti;

public class O_Viaggio_Andata {
    /**
     * These fields are package-private rather than private, so other classes in this package can
     * read and write them directly, bypassing the setters.
     */
    O_corsa corsa;
    O_prenotazione prenotazione;

    String partenza = "";
    String data = "";
    String ora = "";
    String posti = "";
    String arrivo = "";
    String nonce = "";
    String ultiminumeri = "";
    String typelabel = "";
    String email = "";
    String numBiglietti = "";

    /**
     * Leaves corsa and prenotazione null. Callers must set both before calling methods on what
     * getCorsa or getPrenotazione returns.
     */
    public O_Viaggio_Andata() {
    }

    /**
     * Stores every argument as given, nulls included. The ten trailing Strings can be swapped
     * without a compile error, so keep this order at call sites.
     */
    public O_Viaggio_Andata(O_corsa corsa, O_prenotazione prenotazione, String partenza,
                            String data, String ora, String posti, String arrivo, String nonce,
                            String ultiminumeri, String typelabel, String email, String numBiglietti) {
        this.corsa = corsa;
        this.prenotazione = prenotazione;

        this.partenza = partenza;
        this.data = data;
        this.ora = ora;
        this.posti = posti;
        this.arrivo = arrivo;

        this.nonce = nonce;
        this.ultiminumeri = ultiminumeri;
        this.typelabel = typelabel;
        this.email = email;
        this.numBiglietti = numBiglietti;
    }

    public O_corsa getCorsa() {
        return corsa;
    }

    public void setCorsa(O_corsa corsa) {
        this.corsa = corsa;
    }

    public O_prenotazione getPrenotazione() {
        return prenotazione;
    }

    public void setPrenotazione(O_prenotazione prenotazione) {
        this.prenotazione = prenotazione;
    }

    public String getPartenza() {
        return partenza;
    }

    public void setPartenza(String partenza) {
        this.partenza = partenza;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOra() {
        return ora;
    }

    public void setOra(String ora) {
        this.ora = ora;
    }

    public String getPosti() {
        return posti;
    }

    public void setPosti(String posti) {
        this.posti = posti;
    }

    public String getArrivo() {
        return arrivo;
    }

    public void setArrivo(String arrivo) {
        this.arrivo = arrivo;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getUltiminumeri() {
        return ultiminumeri;
    }

    public void setUltiminumeri(String ultiminumeri) {
        this.ultiminumeri = ultiminumeri;
    }

    public String getTypelabel() {
        return typelabel;
    }

    public void setTypelabel(String typelabel) {
        this.typelabel = typelabel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNumBiglietti() {
        return numBiglietti;
    }

    public void setNumBiglietti(String numBiglietti) {
        this.numBiglietti = numBiglietti;
    }
}
