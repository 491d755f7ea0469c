/*
 * Base for the screen tests. Before each test it starts a new Backend on the configured port and
 * wipes Common's static trip state and the Paper storage, so nothing carries over between tests;
 * after each test it stops the backend. Subclasses tap views with tocca and wait for asynchronous
 * HTTP results with aspetta. They follow navigation with avviata and apri, both of which take
 * intents off the started-activity queue in order, so every started screen has to be consumed or
 * discarded before the next one is checked.
 */
package ixtavel.dibepoma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.Backend;
import ixtavel.dibepoma.common.Common;

/**
 * Shared set-up of the screen tests: a fresh backend replacement on the port the app's Config
 * points at (pom: dibepoma.server), the shared static state cleared, and helpers that wait for
 * OkHttp's answers and follow the screens the app starts.
 */
public abstract class AppHarness {

    /**
     * Replaced before every test. Tests change backend.dati to set the server's answers and read
     * backend.base for its URL.
     */
    protected Backend backend;

    @Before
    public void avviaBackend() throws Exception {
        // The port comes from the system property backend.port, 18089 by default, and must match
        // the server the app is built to call.
        backend = Backend.start(Integer.getInteger("backend.port", 18089));
        // Static fields survive from one test to the next in the same JVM. Clearing
        // Common.parametri makes every home screen fetch the parameters again, which HomeTest
        // waits for.
        Common.parametri = null;
        Common.currentTratta = null;
        Common.currentViaggioAndata = null;
        Common.currentViaggioRitorno = null;
        Common.currentBigliettoTaxi = null;
        Common.Viaggio_AR = false;
        // Paper keeps its storage for the whole run: each test starts with none of it.
        io.paperdb.Paper.init(RuntimeEnvironment.getApplication());
        io.paperdb.Paper.book().destroy();
        // Robolectric does not create the manifest's providers; Picasso takes its context from its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ixtavel.dibepoma.com.squareup.picasso");
    }

    @After
    public void fermaBackend() {
        backend.stop();
    }

    /**
     * Grants both the storage and the call permission; tests that skip this see the app ask for
     * them instead.
     */
    protected static void concediPermessi() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers come on other threads. */
    protected static void aspetta(BooleanSupplier condizione) {
        // It gives up after 15 s of real time. Each round idles the main looper first, so the
        // callbacks posted by the HTTP threads run before the condition is tested, and then sleeps
        // 20 ms.
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condizione.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) throw new AssertionError("condition not met in time");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The intent the activity started last (null if none), removed from the queue. */
    protected static Intent avviata(Activity a) {
        // getNextStartedActivity dequeues the intent, so a second call returns the next one or
        // null. Tests also call it just to drop the permission request's intent.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Builds and shows the screen an activity started, with the intent it started it with. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T apri(Activity da, Class<T> classe) {
        Intent i = avviata(da);
        // The class is compared by name, and the same intent is passed to buildActivity, so the
        // new screen gets the extras the app put in.
        if (i == null || !classe.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("expected " + classe.getSimpleName() + ", started: " + i);
        return Robolectric.buildActivity(classe, i).setup().get();
    }

    /** Starts the manifest's launcher activity as the system does: the MAIN/LAUNCHER intent, resolved by the package manager. */
    protected static Activity avviaLauncher() throws ClassNotFoundException {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no launcher activity matches, and then this line
        // throws.
        String nome = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name;
        i.setClassName(i.getPackage(), nome);
        return Robolectric.buildActivity(Class.forName(nome).asSubclass(Activity.class), i).setup().get();
    }

    /**
     * Clicks the view and then idles the main looper, so the work the click posts has run before
     * the test asserts. A view id missing from the layout throws here.
     */
    protected static void tocca(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
