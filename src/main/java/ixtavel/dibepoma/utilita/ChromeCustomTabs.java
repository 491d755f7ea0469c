/*
 * Builds a CustomTabsIntent with default settings and launches the given URL in it from the
 * activity; the string goes through Uri.parse as it is.
 */
package ixtavel.dibepoma.utilita;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Classe che apre un indirizzo web in una Custom Tab del browser.
 */
public class ChromeCustomTabs {

    public static void avviaUrl(Activity activity, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }
}
