/*
 * Pairs two text values in a mutable bean. Neither field has an initializer, so both stay null
 * until the two-argument constructor or a setter assigns them.
 */
package ixtavel.dibepoma.oggetti;

public class O_fermata {
    private String id_fermata;
    private String descr_fermata;

    public O_fermata() {
    }

    public O_fermata(String id_fermata, String descr_fermata) {
        this.id_fermata = id_fermata;
        this.descr_fermata = descr_fermata;
    }

    public String getId_fermata() {
        return id_fermata;
    }

    public void setId_fermata(String id_fermata) {
        this.id_fermata = id_fermata;
    }

    public String getDescr_fermata() {
        return descr_fermata;
    }

    public void setDescr_fermata(String descr_fermata) {
        this.descr_fermata = descr_fermata;
    }
}
