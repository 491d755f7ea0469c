/*
 * Logs a user in and out against a web service, keeping the logged-in O_User in the Paper
 * on-device store under the key user. At startup the stored user, if any, fills the fields, and
 * setLogin shows either a logout or a login button. A login click checks that the fields are not
 * empty and that the device is online, then posts the credentials and the locale asynchronously
 * with OkHttp behind a non-cancelable progress dialog. The callback records its outcome in the
 * shared fields errore, tipoToasty and msgToasty, then posts to the UI thread, which shows any
 * message and, when errore is still false, saves the user and switches the button. Logout deletes
 * the stored entry and empties the fields.
 */
package ixtavel.dibepoma;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.hoang8f.widget.FButton;

import io.paperdb.Paper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import ixtavel.dibepoma.oggetti.O_User;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.isOnline;

public class Login extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText edtUser;
    private EditText edtPassword;
    private FButton btnLogin;

    /**
     * Null means logged out; the button click and setLogin both branch on it. It is filled from
     * Paper at startup or from a successful web-service reply.
     */
    private O_User user = null;
    /**
     * One client per activity instance, reused for every login call.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Created in runUser and set back to null once the reply has been handled.
     */
    private ProgressDialog progress = null;

    //variabili utilizzate nelle chiamate e nelle risposte del WS
    private String tipoToasty = "";
    private String msgToasty = "";
    /**
     * Set to true by any failure path; only a false value at the end saves the user.
     */
    private Boolean errore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //setto la toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profilo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Messaggio.configToasty(this);

        //inizializzo la libreria
        Paper.init(this);

        edtUser = findViewById(R.id.edtUser);
        edtPassword = findViewById(R.id.edtPassword);

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setCornerRadius(30);

        //AZIONI AL CLICK DEL PULSANTE
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null user means the button currently reads logout, so this click logs out;
                // otherwise it attempts a login.
                if(user != null)
                {
                    //sono loggato, faccio il logout, cancello l'oggetto O_User
                    eliminaUser();
                    // With user now null, this restores the login look and re-enables and empties
                    // both fields.
                    setLogin();
                }
                else
                {
                    //non sono loggato, devo fare il login
                    //verifico che abbiamo inserito qualcosa nei campi, se no faccio comparire un messaggio
                    if(verificaDatiCorretti())
                    {
                        //ho i dati corretti, devo inviare i dati al WS
                        verificaUser();
                    }
                }
            }
        });

        //inizializzo i dati
        leggiUser();
        //setto il testo del pulsante in base a se è loggato o meno
        setLogin();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            tornaIndietro();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }

    private void tornaIndietro(){
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    //verifico se i campi user e password sono vuoti o no
    private Boolean verificaDatiCorretti(){
        // The username is checked first, so with both fields empty only the username prompt
        // appears; input made only of spaces counts as filled.
        Boolean ok = true;
        if(edtUser.getText().toString().equals("")){
            Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_la_username_));
            ok = false;
        }else if(edtPassword.getText().toString().equals("")){
            Messaggio.toastyMessage(this, Messaggio.ToastyTipo.info, getResources().getString(R.string.inserire_la_password_));
            ok = false;
        }
        return ok;
    }

    private void scriviUser(){
        //salvo l'oggetto user sullo smartphone
        Paper.book().write("user", user);
    }

    private void leggiUser(){
        //leggo l'obj dallo smartphone
        user = Paper.book().read("user");
        // A null read means nothing is stored under user, so the screen stays logged out;
        // otherwise the saved credentials are shown in the fields.
        if(user != null){
            edtUser.setText(user.getUsername());
            edtPassword.setText(user.getPassword());
        }
    }

    private void eliminaUser(){
        //cancello l'oggetto O_User
        Paper.book().delete("user");
        //lo metto a nullo
        user = null;
    }

    private void setLogin(){
        // Logged in: both fields are made non-focusable and disabled so the stored credentials
        // cannot be edited.
        if(user != null){
            btnLogin.setText(getResources().getString(R.string.logout));
            btnLogin.setButtonColor(getResources().getColor(R.color.mandy));
            btnLogin.setShadowEnabled(false);
            //disabilito i due campi della Login
            edtUser.setFocusable(false);
            edtUser.setEnabled(false);
            edtPassword.setFocusable(false);
            edtPassword.setEnabled(false);
        }
        else
        {
            // Logged out: the setFocusableInTouchMode(true) calls below also turn focusability
            // back on, undoing the setFocusable(false) of the other branch, and both fields are
            // then emptied.
            btnLogin.setText(getResources().getString(R.string.login));
            btnLogin.setButtonColor(getResources().getColor(R.color.emerald));
            btnLogin.setShadowEnabled(false);
            //abilito i due campi del login
            edtUser.setFocusableInTouchMode(true);
            edtUser.setEnabled(true);
            edtPassword.setFocusableInTouchMode(true);
            edtPassword.setEnabled(true);
            //metto i campi dei dati a vuoto
            edtPassword.setText("");
            edtUser.setText("");
        }
    }

    //verifico se ho la connessione internet poi chiamo il metodo ASINCRONO che richiama il WS
    private void verificaUser()
    {
        // Offline shows the helper's alert and sends nothing; any exception thrown while building
        // or queuing the request is printed and swallowed.
        if(isOnline.isOnline(this))
        {
            try {
                runUser();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else
        {
            isOnline.alertNotOnline(this);
        }
    }

    //chiamata AL WEB SERVICE PER VERIFICARE I DATI DELL'UTENTE
    private void runUser() throws Exception {
        // Clears the results of a previous attempt so the UI callback only reacts to this call.
        errore = false;
        tipoToasty = "";
        msgToasty = "";
        //visualizzo la dialog del progresso
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.verifica_login_utente_));
        // Non-cancelable so it cannot be dismissed while the request is pending; the callback
        // dismisses it.
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        // Sent as a form-encoded POST with the fields login, pwd and lingua; the username and
        // password go exactly as typed.
        FormBody formBody = new FormBody.Builder()
                .add("login", edtUser.getText().toString())
                .add("pwd", edtPassword.getText().toString())
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_login_user_servizio)
                .post(formBody)
                .build();

        // enqueue returns at once and OkHttp calls back on a background thread, which is why every
        // UI update below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            // Network failure: only an info toast is posted, and errore stays true so nothing is
            // saved.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                progress.dismiss();
                progress = null;
                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nella_verifica_di_login);
                //mostro l'errore sul thread della UI
                Login.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messaggio.toastyMessage(Login.this, Messaggio.ToastyTipo.info, msgToasty);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response body on every path, including the
                // non-successful branch.
                try (ResponseBody responseBody = response.body()) {
                    // isSuccessful accepts any 2xx code, but only exactly 200 is parsed below; a
                    // 204, for example, ends as an error.
                    if (!response.isSuccessful()) {
                        progress.dismiss();
                        progress = null;
                        response.message();
                        response.body().string();
                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_verificare_il_login);
                    }
                    else
                    {
                        if(response.code() == 200){
                            //devo vedere il JSON che mi viene ritornato
                            String result = response.body().string();
                            try
                            {
                                // A malformed body or a missing key makes the JSON calls throw,
                                // which lands in the catch below with the exception message as the
                                // toast text.
                                JSONObject object = new JSONObject(result);

                                //verifico se nel JSON mi viene ritornato "esito" = "OK"
                                if(object.getString("esito").equals("OK")){
                                    //muovo il risultato dei dati dell'user
                                    if(user == null){
                                        // Built only when no user is held yet, from the reply's
                                        // fields plus the credentials read from the EditTexts;
                                        // with errore still false, the UI step then saves it.
                                        user = new O_User(object.getString("suppl_info"),
                                                object.getString("id_utente"),
                                                object.getString("descr_utente"),
                                                object.getString("id_tipout"),
                                                object.getString("email_ute"),
                                                object.getString("id_profilo"),
                                                object.getString("sw_test_pag"),
                                                object.getString("sw_paga_cont"),
                                                edtUser.getText().toString(),
                                                edtPassword.getText().toString()
                                                );
                                    }
                                }
                                else
                                {
                                    // Any esito other than OK is an error, and its toast text
                                    // comes from motivo_errore.
                                    errore = true;
                                    tipoToasty = "I";
                                    msgToasty = object.getString("motivo_errore");
                                }
                            }
                            catch (Exception e)
                            {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_verificare_il_login);
                        }
                        // Dismissed here on both the 200 and the non-200 paths of a successful
                        // response.
                        progress.dismiss();
                        progress = null;
                    }
                    //mostro la risposta sul thread della UI
                    Login.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //verifico se ho errori e in base al risultato riscrivo l'oggetto
                            if(tipoToasty.equals("I")){
                                Messaggio.toastyMessage(Login.this, Messaggio.ToastyTipo.info, msgToasty);
                            }else if(tipoToasty.equals("S")){
                                Messaggio.toastyMessage(Login.this, Messaggio.ToastyTipo.success, msgToasty);
                            }
                            // Boolean.equals(false) autoboxes false, so this holds exactly when no
                            // failure path set errore.
                            if(errore.equals(false)){
                                //salvo l'oggetto user sullo smartphone e aggiorno il pulsante
                                scriviUser();
                                // Saving comes first, then setLogin sees the non-null user and
                                // switches to the logout look.
                                setLogin();
                            }
                        }
                    });

                }
            }
        });
    }
}
