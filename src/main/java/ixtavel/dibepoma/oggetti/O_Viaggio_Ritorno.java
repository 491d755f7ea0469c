/*
 * Bundles an O_corsa and an O_prenotazione with ten text fields in a mutable bean, with the same
 * fields and constructor shape as O_Viaggio_Andata. The two classes share no common type, so code
 * cannot pass one where the other is expected, and a field added to one is not added to the other.
 * Getters return the same object references that were set, not copies. Text fields start empty,
 * while the two object fields start null.
 */
package ixtavel.dibepoma.oggetti;

public class O_Viaggio_Ritorno {
    /**
     * Package-private, so classes in the same package can change corsa and prenotazione directly
     * without the setters.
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
     * Leaves corsa and prenotazione null until set, so dereferencing them straight after this
     * constructor throws NullPointerException.
     */
    public O_Viaggio_Ritorno() {
    }

    /**
     * Assigns every argument in the listed order, nulls included. All ten trailing parameters are
     * Strings, so a swapped pair compiles unnoticed.
     */
    public O_Viaggio_Ritorno(O_corsa corsa, O_prenotazione prenotazione, String partenza,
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
