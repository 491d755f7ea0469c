/*
 * Keeps navigation inside the WebView: it loads every requested URL in the same view and returns
 * true, so the click counts as handled and no browser is asked.
 */
package ixtavel.dibepoma.webpagamenti;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient che tiene la navigazione dentro la WebView: ogni link si apre nella stessa
 * WebView invece che nel browser.
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
