package ixtavel.dibepoma.utilita;

import java.util.regex.Pattern;

/**
 * Classe per la convalida del numero cellulare da inserire
 */
public class MobileConvalid {

    public MobileConvalid() {
    }

    public static boolean isValidMobile(String phone) {

        boolean ritornato;
        // Rejects input made only of letters, then checks the length
        if (!Pattern.matches("[a-zA-Z]+", phone)) {
            // Bounds are inclusive, so 8 and 20 characters pass. Only an all-letter string is
            // rejected outright; anything else is judged by length alone.
            if(phone.length() < 8 || phone.length() > 20) {
                ritornato = false;
            } else {
                ritornato = true;
            }
        } else {
            ritornato = false;
        }
        return ritornato;
    }
}
