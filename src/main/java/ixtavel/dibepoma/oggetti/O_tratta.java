/*
 * Carries ten text fields for one record in a mutable bean, built empty or through the
 * ten-argument constructor. No field has an initializer, so after the no-argument constructor
 * every getter returns null until its setter runs. Unlike O_corsa and O_prenotazione, this class
 * starts from null rather than empty strings and does not implement Serializable.
 */
package ixtavel.dibepoma.oggetti;

public class O_tratta {
    private String cod_tratta;
    private String descr_tratta;
    private String direzione;
    /**
     * ord_vis is text, so sorting on it as a String compares characters: "10" sorts before "9"
     * unless the caller parses it first.
     */
    private String ord_vis;
    private String descr_da;
    private String descr_a;
    private String sottotitolo_da;
    private String sottotitolo_a;
    /**
     * data and ora are kept as separate strings with no date or time type, so combining, parsing
     * or comparing them is left to callers.
     */
    private String data;
    private String ora;

    public O_tratta() {
    }

    /**
     * Assigns the arguments in declaration order. The ten String parameters let a swapped pair
     * compile unnoticed.
     */
    public O_tratta(String cod_tratta, String descr_tratta, String direzione, String ord_vis, String descr_da, String descr_a, String sottotitolo_da, String sottotitolo_a, String data, String ora) {
        this.cod_tratta = cod_tratta;
        this.descr_tratta = descr_tratta;
        this.direzione = direzione;
        this.ord_vis = ord_vis;
        this.descr_da = descr_da;
        this.descr_a = descr_a;
        this.sottotitolo_da = sottotitolo_da;
        this.sottotitolo_a = sottotitolo_a;
        this.data = data;
        this.ora = ora;
    }

    public String getCod_tratta() {
        return cod_tratta;
    }

    public void setCod_tratta(String cod_tratta) {
        this.cod_tratta = cod_tratta;
    }

    public String getDescr_tratta() {
        return descr_tratta;
    }

    public void setDescr_tratta(String descr_tratta) {
        this.descr_tratta = descr_tratta;
    }

    public String getDirezione() {
        return direzione;
    }

    public void setDirezione(String direzione) {
        this.direzione = direzione;
    }

    public String getOrd_vis() {
        return ord_vis;
    }

    public void setOrd_vis(String ord_vis) {
        this.ord_vis = ord_vis;
    }

    public String getDescr_da() {
        return descr_da;
    }

    public void setDescr_da(String descr_da) {
        this.descr_da = descr_da;
    }

    public String getDescr_a() {
        return descr_a;
    }

    public void setDescr_a(String descr_a) {
        this.descr_a = descr_a;
    }

    public String getSottotitolo_da() {
        return sottotitolo_da;
    }

    public void setSottotitolo_da(String sottotitolo_da) {
        this.sottotitolo_da = sottotitolo_da;
    }

    public String getSottotitolo_a() {
        return sottotitolo_a;
    }

    public void setSottotitolo_a(String sottotitolo_a) {
        this.sottotitolo_a = sottotitolo_a;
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

}
