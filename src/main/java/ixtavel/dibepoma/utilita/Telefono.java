/*
 * Gives the app's version name and code, kept here as string constants rather than read from the
 * package, and the Android release string from Build.VERSION.RELEASE.
 */
package ixtavel.dibepoma.utilita;

import android.os.Build;

/**
 * Classe con i dati della versione dell'app e del sistema operativo.
 * Nome e codice di versione sono quelli del manifest (versionName, versionCode).
 */
public class Telefono {

    private static final String VERSIONE_APP = "4.0";
    private static final String VERSIONE_APP_CODE = "4";

    public static String VersioneApp() {
        return VERSIONE_APP;
    }

    public static String VersioneAppCode() {
        return VERSIONE_APP_CODE;
    }

    public static String ReleaseSO() {
        return Build.VERSION.RELEASE;
    }
}
