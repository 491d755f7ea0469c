/*
 * Checks an address against Android's Patterns.EMAIL_ADDRESS, and returns false for null instead
 * of throwing.
 */
package ixtavel.dibepoma.utilita;

import android.util.Patterns;

/**
 * Classe per la convalida dell'indirizzo e-mail da inserire
 */
public class EmailConvalid {

    public boolean controllo(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
