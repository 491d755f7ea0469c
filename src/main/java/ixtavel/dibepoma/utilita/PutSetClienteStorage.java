/*
 * Stores and reads a single client code string under the key CODCLI in the private preferences
 * file CLIENTE. scriviCliente saves the code, leggiCliente reads it back or returns an empty
 * string when it was never saved, and pulisciPreferenze erases the whole file.
 */
package ixtavel.dibepoma.utilita;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Classe che permette lo storage del codice cliente appena identificato
 */
public class PutSetClienteStorage {

    private static SharedPreferences sharedpreferences;
    private static Context context;

    public PutSetClienteStorage() {}

    /**
     * scrittura sulla preference del codice cliente
     */
    public static void scriviCliente(Context context, String codiceCliente) {

        // Each method overwrites the shared static context and sharedpreferences fields with the
        // latest caller's values.
        PutSetClienteStorage.context = context;

        sharedpreferences = context.getApplicationContext().getSharedPreferences("CLIENTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("CODCLI", codiceCliente);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following leggiCliente already sees the new code.
        editor.apply();
    }

    /**
     * Legge il codice del cliente dalla preference storage
     */
    public static String leggiCliente(Context context) {

        PutSetClienteStorage.context = context;
        String codiceCliente = "";

        sharedpreferences = context.getApplicationContext().getSharedPreferences("CLIENTE",
                Context.MODE_PRIVATE);
        if (sharedpreferences.contains("CODCLI")) {
            codiceCliente = sharedpreferences.getString("CODCLI", "");
        }

    return codiceCliente;
    }

    /**
     * svuota il file delle preferences
     */
    public static void pulisciPreferenze(Context context)
    {
        PutSetClienteStorage.context = context;
        sharedpreferences = context.getSharedPreferences("CLIENTE", Context.MODE_PRIVATE);
        // clear() removes every key in CLIENTE, not only CODCLI, and commit() writes
        // synchronously, so the file is empty when the method returns.
        sharedpreferences.edit().clear().commit();
    }

}
