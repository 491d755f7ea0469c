/*
 * Gives static helpers for messages to the user. toastyMessage maps each ToastyTipo to the
 * matching Toasty call, always with long duration and the icon shown. toastyMessageUi sends the
 * same call to an activity's UI thread, and alertMessage builds a plain AlertDialog with a single
 * OK button. configToasty applies Toasty's default configuration.
 */
package ixtavel.dibepoma.utilita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import ixtavel.dibepoma.R;

/**
 * Classe per i messaggi all'utente: toast colorati tramite Toasty e alert con il solo tasto OK.
 */
public class Messaggio {

    public enum ToastyTipo {info, success, warning, error}

    /**
     * Applica la configurazione standard di Toasty.
     */
    public static void configToasty(Context context) {
        // The context parameter is not used here; only Toasty's global configuration is applied.
        Toasty.Config.getInstance().apply();
    }

    public static void toastyMessage(Context context, ToastyTipo tipo, String messaggio) {
        switch (tipo) {
            case success:
                Toasty.success(context, messaggio, Toast.LENGTH_LONG, true).show();
                break;
            case warning:
                Toasty.warning(context, messaggio, Toast.LENGTH_LONG, true).show();
                break;
            case error:
                Toasty.error(context, messaggio, Toast.LENGTH_LONG, true).show();
                break;
            // default handles info and any value not matched above.
            default:
                Toasty.info(context, messaggio, Toast.LENGTH_LONG, true).show();
                break;
        }
    }

    /**
     * Mostra il toast sul thread della UI: per le callback che girano su altri thread.
     */
    public static void toastyMessageUi(final Activity activity, final ToastyTipo tipo, final String messaggio) {
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                toastyMessage(activity, tipo, messaggio);
            }
        });
    }

    /**
     * Mostra un alert con titolo e messaggio; OK lo chiude.
     */
    public static void alertMessage(Context context, String titolo, String messaggio) {
        new AlertDialog.Builder(context)
                .setTitle(titolo)
                .setMessage(messaggio)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog; no other action follows.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
