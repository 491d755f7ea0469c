/*
 * Process-wide static slots for the current route, outbound and return trips, parameters and a
 * purchased ticket. All start null, and Viaggio_AR starts false.
 */
package ixtavel.dibepoma.common;

import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.oggetti.O_Parametri;
import ixtavel.dibepoma.oggetti.O_Viaggio_Andata;
import ixtavel.dibepoma.oggetti.O_Viaggio_Ritorno;
import ixtavel.dibepoma.oggetti.O_tratta;

public class Common {
    public static O_tratta currentTratta = null;
    public static O_Viaggio_Andata currentViaggioAndata = null;
    public static O_Viaggio_Ritorno currentViaggioRitorno = null;
    public static O_Parametri parametri = null;
    public static O_Biglietto_Acquistato currentBigliettoTaxi = null;

    public static Boolean Viaggio_AR = false;

}
