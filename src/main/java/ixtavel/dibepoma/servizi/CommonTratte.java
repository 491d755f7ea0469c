/*
 * Callback through which S_Tratte hands the loaded O_tratta list and error details back to its
 * Activity.
 */
package ixtavel.dibepoma.servizi;

import java.util.ArrayList;

import ixtavel.dibepoma.oggetti.O_tratta;

public interface CommonTratte {

    void sendTratte(ArrayList<O_tratta> tratteA, boolean errore, String tipoErrore, String msgErrore);

}
