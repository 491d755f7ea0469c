package ixtavel.dibepoma.utilita;

import java.util.Locale;

/**
 * Classe che ricava la lingua impostata sul dispositivo
 */
public class Lingua {

    /**
     * restituisce la lingua del dispositivo
     */
    public static String LinguaLocaleImpostata(){

        // Reads the default locale on each call and returns only the language code, never the
        // country.
        Locale lang = Locale.getDefault();
        return lang.getLanguage(); //ritorna la lingua

    }
}
