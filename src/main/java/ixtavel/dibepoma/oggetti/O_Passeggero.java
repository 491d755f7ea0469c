/*
 * Holds one passenger's name, surname, e-mail, mobile number and dialling prefix, with a getter
 * and a setter for each field. The setters assign directly and check nothing, so any string, null
 * included, can be stored.
 */
package ixtavel.dibepoma.oggetti;

/**
 * Dati dell'ultimo passeggero inserito, salvati in Paper ("passeggero") per riproporli al
 * prossimo acquisto. Ogni campo parte da "".
 */
public class O_Passeggero {
    private String Nome = "";
    private String Cognome = "";
    private String Email = "";
    private String Cellulare = "";
    private String Prefisso = "";

    public O_Passeggero() {
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getCognome() {
        return Cognome;
    }

    public void setCognome(String cognome) {
        Cognome = cognome;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getCellulare() {
        return Cellulare;
    }

    public void setCellulare(String cellulare) {
        Cellulare = cellulare;
    }

    public String getPrefisso() {
        return Prefisso;
    }

    public void setPrefisso(String prefisso) {
        Prefisso = prefisso;
    }
}
