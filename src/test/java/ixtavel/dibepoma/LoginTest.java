/*
 * Exercises the login screen against the harness backend: a correct login stores the returned user
 * in the Paper book under "user" and flips the button to "Logout", and a later screen reads that
 * user back and logs it out. Empty fields are refused locally with toasts. A wrong password and a
 * stopped server are refused through the backend's answer or the failed call.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;
import ixtavel.dibepoma.oggetti.O_User;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHarness {

    /**
     * Fills both fields; the click handler reads them when the button is tapped.
     */
    private static void scrivi(Login l, String user, String pwd) {
        ((EditText) l.findViewById(R.id.edtUser)).setText(user);
        ((EditText) l.findViewById(R.id.edtPassword)).setText(pwd);
    }

    /**
     * The button label doubles as the screen's state: "Login" or "Logout".
     */
    private static String pulsante(Login l) {
        return ((TextView) l.findViewById(R.id.btnLogin)).getText().toString();
    }

    @Test
    public void loginStoresUserAndLogoutClears() {
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        scrivi(l, "cassa", "cassa123");
        tocca(l, R.id.btnLogin);
        // The login answer arrives asynchronously, so the test waits for the label to change
        // before reading the store.
        aspetta(() -> pulsante(l).equals("Logout"));
        O_User u = Paper.book().read("user");
        assertEquals("11", u.getId_utente());
        assertEquals("S", u.getSw_paga_cont());
        // After login, the user field is locked.
        assertFalse(l.findViewById(R.id.edtUser).isEnabled());

        // Opened again, the screen shows the stored user and logs it out.
        Login di_nuovo = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("Logout", pulsante(di_nuovo));
        assertEquals("cassa", ((EditText) di_nuovo.findViewById(R.id.edtUser)).getText().toString());
        // The logout is checked right after the tap, without waiting, so clearing the store and
        // resetting the fields happen within the click.
        tocca(di_nuovo, R.id.btnLogin);
        assertNull(Paper.book().read("user"));
        assertEquals("Login", pulsante(di_nuovo));
        assertEquals("", ((EditText) di_nuovo.findViewById(R.id.edtUser)).getText().toString());
        assertTrue(di_nuovo.findViewById(R.id.edtUser).isEnabled());
    }

    @Test
    public void refusesEmptyWrongAndUnreachable() {
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        // Both fields are empty, so the username check fires first.
        tocca(l, R.id.btnLogin);
        assertEquals(l.getString(R.string.inserire_la_username_), ShadowToast.getTextOfLatestToast());
        scrivi(l, "agenzia", "");
        tocca(l, R.id.btnLogin);
        assertEquals(l.getString(R.string.inserire_la_password_), ShadowToast.getTextOfLatestToast());

        scrivi(l, "agenzia", "sbagliata");
        tocca(l, R.id.btnLogin);
        // The wrong-password toast text is compared literally with the message the backend sends.
        aspetta(() -> "Utente o password non validi".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Paper.book().read("user"));
        assertEquals("Login", pulsante(l));

        // Once the server is stopped, the same tap fails the call and shows the login-error
        // resource instead.
        backend.stop();
        tocca(l, R.id.btnLogin);
        aspetta(() -> l.getString(R.string.errore_nella_verifica_di_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Paper.book().read("user"));
    }
}
