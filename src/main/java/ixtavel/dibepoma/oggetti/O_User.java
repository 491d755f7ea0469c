/*
 * Carries ten text attributes of one user in a mutable bean, filled either by the ten-argument
 * constructor or field by field through the setters. Every field starts as an empty string, so
 * after the no-argument constructor each getter returns "" rather than null until a setter
 * replaces it. No value is checked or converted here.
 */
package ixtavel.dibepoma.oggetti;

public class O_User {
    /**
     * The empty-string initializers matter only on the no-argument path. The full constructor
     * overwrites each field, so passing null there makes the matching getter return null.
     */
    private String suppl_info = "";
    private String id_utente = "";
    private String descr_utente = "";
    private String id_tipout = "";
    private String email_ute = "";
    private String id_profilo = "";
    private String sw_test_pag = "";
    private String sw_paga_cont = "";
    private String username = "";
    private String password = "";

    public O_User() {
    }

    /**
     * Arguments are stored in the order listed. With ten String parameters the compiler cannot
     * catch two swapped values, so keep call sites in this order.
     */
    public O_User(String suppl_info, String id_utente, String descr_utente, String id_tipout, String email_ute, String id_profilo, String sw_test_pag, String sw_paga_cont, String username, String password) {
        this.suppl_info = suppl_info;
        this.id_utente = id_utente;
        this.descr_utente = descr_utente;
        this.id_tipout = id_tipout;
        this.email_ute = email_ute;
        this.id_profilo = id_profilo;
        this.sw_test_pag = sw_test_pag;
        this.sw_paga_cont = sw_paga_cont;
        this.username = username;
        this.password = password;
    }

    public String getSuppl_info() {
        return suppl_info;
    }

    public void setSuppl_info(String suppl_info) {
        this.suppl_info = suppl_info;
    }

    public String getId_utente() {
        return id_utente;
    }

    public void setId_utente(String id_utente) {
        this.id_utente = id_utente;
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

    public String getEmail_ute() {
        return email_ute;
    }

    public void setEmail_ute(String email_ute) {
        this.email_ute = email_ute;
    }

    public String getId_profilo() {
        return id_profilo;
    }

    public void setId_profilo(String id_profilo) {
        this.id_profilo = id_profilo;
    }

    public String getSw_test_pag() {
        return sw_test_pag;
    }

    public void setSw_test_pag(String sw_test_pag) {
        this.sw_test_pag = sw_test_pag;
    }

    public String getSw_paga_cont() {
        return sw_paga_cont;
    }

    public void setSw_paga_cont(String sw_paga_cont) {
        this.sw_paga_cont = sw_paga_cont;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value exactly as given; this class applies no hashing or encoding to it.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
