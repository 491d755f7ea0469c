/*
 * Checks connectivity and shows the matching alert. isOnline asks ConnectivityManager for the
 * active network and returns true only when one exists and is connected. alertNotOnline shows a
 * Messaggio alert with the attention title and the no-connection text.
 */
package ixtavel.dibepoma.utilita;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ixtavel.dibepoma.R;

/**
 * Classe che verifica se il dispositivo e' connesso a una rete.
 */
public class isOnline {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rete = cm.getActiveNetworkInfo();
        return rete != null && rete.isConnected();
    }

    public static void alertNotOnline(Context context) {
        Messaggio.alertMessage(context, context.getResources().getString(R.string.attenzione),
                context.getResources().getString(R.string.nessuna_connessione_internet));
    }
}
