/*
 * Keeps the app's single BoxStore, created lazily, with both methods locked on the class. init
 * must run before the first get, because get builds the store from the saved context. After init,
 * the next get opens a fresh store for the new context.
 */
package ixtavel.dibepoma.utilita;

import android.content.Context;

import io.objectbox.BoxStore;

import ixtavel.dibepoma.oggetti.MyObjectBox;

/**
 * Tiene il BoxStore di ObjectBox dell'app. init riceve il contesto dall'Application; lo store
 * (e la libreria nativa) viene aperto solo alla prima get().
 */
public class ObjectBox {

    private static Context context;
    private static BoxStore boxStore;

    public static synchronized void init(Context ctx) {
        // Un nuovo contesto (una nuova Application, come nei test) chiude lo store del precedente.
        if (boxStore != null) {
            boxStore.close();
            boxStore = null;
        }
        // The application context is saved rather than the caller's, so the static field never
        // holds an activity.
        context = ctx.getApplicationContext();
    }

    public static synchronized BoxStore get() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(context).build();
        }
        return boxStore;
    }
}
