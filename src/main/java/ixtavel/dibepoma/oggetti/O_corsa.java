/*
 * Holds one record of nineteen text fields in a mutable, Serializable bean, set either through the
 * nineteen-argument constructor or one field at a time. Every field starts as an empty string, so
 * the no-argument path yields "" rather than null from each getter. Every field is a String, so
 * standard Java serialization covers the whole object. No value is parsed or checked, so any
 * count, amount or time kept here must be converted by whoever reads it.
 */
package ixtavel.dibepoma.oggetti;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or renaming fields or non-private members changes that value, and instances serialized under the
 * old shape then fail to deserialize.
 */
public class O_corsa implements Serializable {
    private String data_partenza = "";
    private String ora_partenza = "";
    private String id_fermata_partenza = "";
    private String descr_fermata_partenza = "";
    private String ora_arrivo = "";
    private String id_fermata_arrivo = "";
    private String descr_fermata_arrivo = "";
    private String direzione = "";
    /**
     * Kept as text with no numeric type, so its format, including any decimal separator, is
     * whatever the setter or constructor received.
     */
    private String costo_biglietto = "";
    private String num_posti_totali = "";
    /**
     * Both values are stored as text, so any arithmetic on them, such as comparing one with the
     * other, needs parsing by the caller.
     */
    private String num_posti_prenotati = "";
    private String id_corsa = "";
    private String id_gest = "";
    private String sw_aerop = "";

    /**
     * This second group of five fields is set independently of the first. Nothing here derives
     * them from data_partenza, ora_partenza or ora_arrivo, so updating one group leaves the other
     * unchanged.
     */
    private String data_part_str = "";
    private String ora_part_str = "";
    private String ora_arr_str = "";
    private String ora_part_CF_str = "";
    private String ora_arrivo_CF_str = "";

    /**
     * Keeps every field at its empty-string initializer, which is what each getter returns before
     * any setter runs.
     */
    public O_corsa() {
    }

    /**
     * Assigns the nineteen arguments in the listed order, the first group followed by the five
     * _str fields. With every parameter a String, a swapped pair compiles and lands in the wrong
     * field. Null arguments are stored as given and replace the empty-string defaults.
     */
    public O_corsa(String data_partenza, String ora_partenza, String id_fermata_partenza, String descr_fermata_partenza, String ora_arrivo, String id_fermata_arrivo, String descr_fermata_arrivo, String direzione, String costo_biglietto, String num_posti_totali, String num_posti_prenotati, String id_corsa, String id_gest, String sw_aerop, String data_part_str, String ora_part_str, String ora_arr_str, String ora_part_CF_str, String ora_arrivo_CF_str) {
        this.data_partenza = data_partenza;
        this.ora_partenza = ora_partenza;
        this.id_fermata_partenza = id_fermata_partenza;
        this.descr_fermata_partenza = descr_fermata_partenza;
        this.ora_arrivo = ora_arrivo;
        this.id_fermata_arrivo = id_fermata_arrivo;
        this.descr_fermata_arrivo = descr_fermata_arrivo;
        this.direzione = direzione;
        this.costo_biglietto = costo_biglietto;
        this.num_posti_totali = num_posti_totali;
        this.num_posti_prenotati = num_posti_prenotati;
        this.id_corsa = id_corsa;
        this.id_gest = id_gest;
        this.sw_aerop = sw_aerop;
        this.data_part_str = data_part_str;
        this.ora_part_str = ora_part_str;
        this.ora_arr_str = ora_arr_str;
        this.ora_part_CF_str = ora_part_CF_str;
        this.ora_arrivo_CF_str = ora_arrivo_CF_str;
    }

    public String getData_partenza() {
        return data_partenza;
    }

    public void setData_partenza(String data_partenza) {
        this.data_partenza = data_partenza;
    }

    public String getOra_partenza() {
        return ora_partenza;
    }

    public void setOra_partenza(String ora_partenza) {
        this.ora_partenza = ora_partenza;
    }

    public String getId_fermata_partenza() {
        return id_fermata_partenza;
    }

    public void setId_fermata_partenza(String id_fermata_partenza) {
        this.id_fermata_partenza = id_fermata_partenza;
    }

    public String getDescr_fermata_partenza() {
        return descr_fermata_partenza;
    }

    public void setDescr_fermata_partenza(String descr_fermata_partenza) {
        this.descr_fermata_partenza = descr_fermata_partenza;
    }

    public String getOra_arrivo() {
        return ora_arrivo;
    }

    public void setOra_arrivo(String ora_arrivo) {
        this.ora_arrivo = ora_arrivo;
    }

    public String getId_fermata_arrivo() {
        return id_fermata_arrivo;
    }

    public void setId_fermata_arrivo(String id_fermata_arrivo) {
        this.id_fermata_arrivo = id_fermata_arrivo;
    }

    public String getDescr_fermata_arrivo() {
        return descr_fermata_arrivo;
    }

    public void setDescr_fermata_arrivo(String descr_fermata_arrivo) {
        this.descr_fermata_arrivo = descr_fermata_arrivo;
    }

    public String getDirezione() {
        return direzione;
    }

    public void setDirezione(String direzione) {
        this.direzione = direzione;
    }

    public String getCosto_biglietto() {
        return costo_biglietto;
    }

    public void setCosto_biglietto(String costo_biglietto) {
        this.costo_biglietto = costo_biglietto;
    }

    public String getNum_posti_totali() {
        return num_posti_totali;
    }

    public void setNum_posti_totali(String num_posti_totali) {
        this.num_posti_totali = num_posti_totali;
    }

    public String getNum_posti_prenotati() {
        return num_posti_prenotati;
    }

    public void setNum_posti_prenotati(String num_posti_prenotati) {
        this.num_posti_prenotati = num_posti_prenotati;
    }

    public String getId_corsa() {
        return id_corsa;
    }

    public void setId_corsa(String id_corsa) {
        this.id_corsa = id_corsa;
    }

    public String getId_gest() {
        return id_gest;
    }

    public void setId_gest(String id_gest) {
        this.id_gest = id_gest;
    }

    public String getSw_aerop() {
        return sw_aerop;
    }

    public void setSw_aerop(String sw_aerop) {
        this.sw_aerop = sw_aerop;
    }

    public String getData_part_str() {
        return data_part_str;
    }

    public void setData_part_str(String data_part_str) {
        this.data_part_str = data_part_str;
    }

    public String getOra_part_str() {
        return ora_part_str;
    }

    public void setOra_part_str(String ora_part_str) {
        this.ora_part_str = ora_part_str;
    }

    public String getOra_arr_str() {
        return ora_arr_str;
    }

    public void setOra_arr_str(String ora_arr_str) {
        this.ora_arr_str = ora_arr_str;
    }

    public String getOra_part_CF_str() {
        return ora_part_CF_str;
    }

    public void setOra_part_CF_str(String ora_part_CF_str) {
        this.ora_part_CF_str = ora_part_CF_str;
    }

    public String getOra_arrivo_CF_str() {
        return ora_arrivo_CF_str;
    }

    public void setOra_arrivo_CF_str(String ora_arrivo_CF_str) {
        this.ora_arrivo_CF_str = ora_arrivo_CF_str;
    }
}
