/*
 * Holds one ObjectBox record made of a long key and 25 text fields, and can also be serialized by
 * Java. Every field except id is a String that starts as the empty string, so an object built with
 * the no-argument constructor holds no nulls, while the full constructor and the setters store
 * whatever they receive, null included. On put, O_Biglietto_AcquistatoCursor reads each field
 * through its getter, leaves out the null ones, and writes the key returned by the store back into
 * id. No method here checks, trims or converts any value.
 */
package ixtavel.dibepoma.oggetti;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Marks the class as an ObjectBox entity; O_Biglietto_Acquistato_ and O_Biglietto_AcquistatoCursor
 * list these same fields, so adding, renaming or retyping a field here must be matched in both.
 */
@Entity
public class O_Biglietto_Acquistato implements Serializable {

    /**
     * Stays 0 until the first put, which assigns the key returned by the store; it is
     * package-private so O_Biglietto_AcquistatoIdGetter and the cursor can read and write it
     * directly.
     */
    @Id
    long id;

    /**
     * Text fields default to the empty string rather than null, which matters on put: an empty
     * string is written as a value, while a null field gets property id 0 in the cursor and is not
     * written at all.
     */
    private String id_biglietto = "";

    private String id_gest = "";

    private String cod_biglietto = "";

    /**
     * The cost is kept as text and never parsed here, so any arithmetic on it needs a conversion
     * by the caller.
     */
    private String costo_biglietto = "";

    private String stato_biglietto = "";

    private String id_pren = "";

    private String cod_prov = "";

    private String id_vend_abb = "";

    private String sw_aerop = "";

    private String pnr_biglietto = "";

    /**
     * This value, data_pren_str and data_part_str are kept as text with no format enforced, so
     * ordering or comparing them compares strings, not dates.
     */
    private String data_emissione_str = "";

    private String descr_gest = "";

    private String cognome_pren = "";

    private String nome_pren = "";

    private String email_pren = "";

    private String cell_pren = "";

    private String descr_utente = "";

    private String id_tipout = "";

    private String data_pren_str = "";

    private String data_part_str = "";

    /**
     * ora_part and ora_part_str are separate fields; nothing in the class keeps them consistent
     * with each other.
     */
    private String ora_part = "";

    private String ora_part_str = "";

    private String descr_fermata_part = "";

    private String descr_fermata_arr = "";

    /**
     * The requested seat count is also text, so "" is a possible value and nothing guarantees it
     * holds a number.
     */
    private String n_posti_rich = "";


    /**
     * Leaves id at 0 and every text field at the empty string.
     */
    public O_Biglietto_Acquistato() {
    }

    /**
     * Assigns the 25 text fields in declaration order but not id, which stays 0 until a put; a
     * null argument replaces the empty-string default, and that field is then left out when the
     * cursor writes the record.
     */
    public O_Biglietto_Acquistato(String id_biglietto, String id_gest, String cod_biglietto, String costo_biglietto, String stato_biglietto, String id_pren, String cod_prov, String id_vend_abb, String sw_aerop, String pnr_biglietto, String data_emissione_str, String descr_gest, String cognome_pren, String nome_pren, String email_pren, String cell_pren, String descr_utente, String id_tipout, String data_pren_str, String data_part_str, String ora_part, String ora_part_str, String descr_fermata_part, String descr_fermata_arr, String n_posti_rich) {
        this.id_biglietto = id_biglietto;
        this.id_gest = id_gest;
        this.cod_biglietto = cod_biglietto;
        this.costo_biglietto = costo_biglietto;
        this.stato_biglietto = stato_biglietto;
        this.id_pren = id_pren;
        this.cod_prov = cod_prov;
        this.id_vend_abb = id_vend_abb;
        this.sw_aerop = sw_aerop;
        this.pnr_biglietto = pnr_biglietto;
        this.data_emissione_str = data_emissione_str;
        this.descr_gest = descr_gest;
        this.cognome_pren = cognome_pren;
        this.nome_pren = nome_pren;
        this.email_pren = email_pren;
        this.cell_pren = cell_pren;
        this.descr_utente = descr_utente;
        this.id_tipout = id_tipout;
        this.data_pren_str = data_pren_str;
        this.data_part_str = data_part_str;
        this.ora_part = ora_part;
        this.ora_part_str = ora_part_str;
        this.descr_fermata_part = descr_fermata_part;
        this.descr_fermata_arr = descr_fermata_arr;
        this.n_posti_rich = n_posti_rich;
    }

    public long getId() {
        return id;
    }

    /**
     * The cursor's put passes this value to the store, so changing it changes which key the next
     * put writes under: 0 asks for a new key, a nonzero value names an existing one.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getId_biglietto() {
        return id_biglietto;
    }

    /**
     * Like every setter below, this stores the argument unchanged, with no null check or trimming.
     */
    public void setId_biglietto(String id_biglietto) {
        this.id_biglietto = id_biglietto;
    }

    public String getId_gest() {
        return id_gest;
    }

    public void setId_gest(String id_gest) {
        this.id_gest = id_gest;
    }

    public String getCod_biglietto() {
        return cod_biglietto;
    }

    public void setCod_biglietto(String cod_biglietto) {
        this.cod_biglietto = cod_biglietto;
    }

    public String getCosto_biglietto() {
        return costo_biglietto;
    }

    public void setCosto_biglietto(String costo_biglietto) {
        this.costo_biglietto = costo_biglietto;
    }

    public String getStato_biglietto() {
        return stato_biglietto;
    }

    public void setStato_biglietto(String stato_biglietto) {
        this.stato_biglietto = stato_biglietto;
    }

    public String getId_pren() {
        return id_pren;
    }

    public void setId_pren(String id_pren) {
        this.id_pren = id_pren;
    }

    public String getCod_prov() {
        return cod_prov;
    }

    public void setCod_prov(String cod_prov) {
        this.cod_prov = cod_prov;
    }

    public String getId_vend_abb() {
        return id_vend_abb;
    }

    public void setId_vend_abb(String id_vend_abb) {
        this.id_vend_abb = id_vend_abb;
    }

    public String getSw_aerop() {
        return sw_aerop;
    }

    public void setSw_aerop(String sw_aerop) {
        this.sw_aerop = sw_aerop;
    }

    public String getPnr_biglietto() {
        return pnr_biglietto;
    }

    public void setPnr_biglietto(String pnr_biglietto) {
        this.pnr_biglietto = pnr_biglietto;
    }

    public String getData_emissione_str() {
        return data_emissione_str;
    }

    public void setData_emissione_str(String data_emissione_str) {
        this.data_emissione_str = data_emissione_str;
    }

    public String getDescr_gest() {
        return descr_gest;
    }

    public void setDescr_gest(String descr_gest) {
        this.descr_gest = descr_gest;
    }

    public String getCognome_pren() {
        return cognome_pren;
    }

    public void setCognome_pren(String cognome_pren) {
        this.cognome_pren = cognome_pren;
    }

    public String getNome_pren() {
        return nome_pren;
    }

    public void setNome_pren(String nome_pren) {
        this.nome_pren = nome_pren;
    }

    public String getEmail_pren() {
        return email_pren;
    }

    public void setEmail_pren(String email_pren) {
        this.email_pren = email_pren;
    }

    public String getCell_pren() {
        return cell_pren;
    }

    public void setCell_pren(String cell_pren) {
        this.cell_pren = cell_pren;
    }

    public String getDescr_utente() {
        return descr_utente;
    }

    public void setDescr_utente(String descr_utente) {
        this.descr_utente = descr_utente;
    }

    public String getId_tipout() {
        return id_tipout;
    }

    public void setId_tipout(String id_tipout) {
        this.id_tipout = id_tipout;
    }

    public String getData_pren_str() {
        return data_pren_str;
    }

    public void setData_pren_str(String data_pren_str) {
        this.data_pren_str = data_pren_str;
    }

    public String getData_part_str() {
        return data_part_str;
    }

    public void setData_part_str(String data_part_str) {
        this.data_part_str = data_part_str;
    }

    public String getOra_part() {
        return ora_part;
    }

    public void setOra_part(String ora_part) {
        this.ora_part = ora_part;
    }

    public String getOra_part_str() {
        return ora_part_str;
    }

    public void setOra_part_str(String ora_part_str) {
        this.ora_part_str = ora_part_str;
    }

    public String getDescr_fermata_part() {
        return descr_fermata_part;
    }

    public void setDescr_fermata_part(String descr_fermata_part) {
        this.descr_fermata_part = descr_fermata_part;
    }

    public String getDescr_fermata_arr() {
        return descr_fermata_arr;
    }

    public void setDescr_fermata_arr(String descr_fermata_arr) {
        this.descr_fermata_arr = descr_fermata_arr;
    }

    public String getN_posti_rich() {
        return n_posti_rich;
    }

    public void setN_posti_rich(String n_posti_rich) {
        this.n_posti_rich = n_posti_rich;
    }
}
