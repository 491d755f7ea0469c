/*
 * Replacement for the Toasty library (es.dmoral.toasty), which no registry serves.
 * Written from the app's calls: info/success/warning/error(Context, CharSequence, int, boolean)
 * give a real Toast with the text, its background tinted by kind and, with withIcon, a small
 * icon before the text; Config.getInstance().apply() sets the defaults.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static int coloreInfo = Color.parseColor("#3F51B5");
    private static int coloreSuccess = Color.parseColor("#388E3C");
    private static int coloreWarning = Color.parseColor("#FFA900");
    private static int coloreError = Color.parseColor("#D50000");
    private static boolean tintIcon = true;

    private Toasty() {}

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return crea(context, message, duration, withIcon, android.R.drawable.ic_dialog_info, coloreInfo);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return crea(context, message, duration, withIcon, android.R.drawable.checkbox_on_background, coloreSuccess);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return crea(context, message, duration, withIcon, android.R.drawable.ic_dialog_alert, coloreWarning);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return crea(context, message, duration, withIcon, android.R.drawable.ic_delete, coloreError);
    }

    private static Toast crea(Context context, CharSequence message, int duration, boolean withIcon,
                              int icona, int colore) {
        Toast toast = Toast.makeText(context, message, duration);
        // From Android 11 on a text toast has no view of its own: it then stays a plain toast.
        View view = toast.getView();
        // Toasty itself sets its own view on the toast, so its tint and icon still show on Android
        // 11 and later; here they are lost there.
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setColorFilter(colore, PorterDuff.Mode.SRC_IN);
            }
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
                if (withIcon) {
                    text.setCompoundDrawablesWithIntrinsicBounds(icona, 0, 0, 0);
                    if (tintIcon && text.getCompoundDrawables()[0] != null) {
                        text.getCompoundDrawables()[0].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
        return toast;
    }

    /** The settings every toast uses; getInstance() starts from the defaults. */
    public static class Config {
        private boolean tintIcon = true;

        private Config() {}

        public static Config getInstance() {
            return new Config();
        }

        public void apply() {
            // With no setters here, apply() only ever restores tintIcon to true; the library's
            // Config also has setters such as tintIcon and the colour setters.
            Toasty.tintIcon = tintIcon;
        }
    }
}
