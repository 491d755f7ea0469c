/*
 * Shows the available routes, lets the user pick one and opens PianificaViaggioDettagli with the
 * choice stored in Common.currentTratta. A route list can arrive in two ways: through sendTratte,
 * which receives a ready list with a toast type and message, or through runElencoTratte.
 * runElencoTratte fetches a JSON array with OkHttp, parses it into O_tratta objects on the
 * callback thread, and then builds the RecyclerView on the UI thread. The fields errore,
 * tipoToasty and msgToasty carry the outcome from the network callback to that UI runnable. The
 * field post holds the current selection, written by the item click listener and read by the
 * Procedi button.
 */
package ixtavel.dibepoma;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import ixtavel.dibepoma.adapter.A_tratte;
import ixtavel.dibepoma.common.Common;
import ixtavel.dibepoma.oggetti.O_tratta;
import ixtavel.dibepoma.servizi.CommonTratte;
import ixtavel.dibepoma.servizi.Config;
import ixtavel.dibepoma.servizi.S_Tratte;
import ixtavel.dibepoma.utilita.Lingua;
import ixtavel.dibepoma.utilita.Messaggio;
import ixtavel.dibepoma.utilita.isOnline;

/**
 * Passes itself to S_Tratte in onCreate and exposes sendTratte publicly as the entry point for a
 * ready route list.
 */
public class PianificaViaggio extends AppCompatActivity implements CommonTratte {

    private RecyclerView                  mRecyclerView;
    private RecyclerView.Adapter          mAdapter;
    private LinearLayoutManager           mLayoutManager;
    private Toolbar                       toolbar;
    /**
     * Route picked in the list; it stays null until an item is clicked, and the Procedi button
     * checks it before navigating.
     */
    O_tratta                              post;
    private FButton                       btnProcedi;
    /**
     * Filled only by appending in the runElencoTratte callback; nothing here ever removes entries.
     */
    private ArrayList<O_tratta>           Tratta_A   = null;
    /**
     * A single client reused for every request made by this activity.
     */
    private final OkHttpClient            client     = new OkHttpClient();
    private ProgressDialog                progress   = null;

    /**
     * Toast kind to show once the request finishes: "I" gives an info toast, "S" gives a success
     * toast, and any other value, including the empty reset value, shows nothing.
     */
    private String tipoToasty    = "";
    private String msgToasty    = "";
    private Boolean errore       = false;

    /**
     * Sets up the toolbar, the button and an empty route list, then hands the activity to
     * S_Tratte. No list is shown until route data arrives.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pianifica_viaggio);

        /*****************************************************
                IMPOSTA LA TOOLBAR
        ********************************************************/
        toolbar                 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above has just installed the toolbar, so
        // getSupportActionBar returns it here.
        getSupportActionBar().setTitle(R.string.itinerari_disponibili);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*****************************************************************************************************************
                IMPOSTA I MESSAGGI TOASTY
         ******************************************************************************************************************/
        Messaggio.configToasty(this);
        /*****************************************************
              IMPOSTA IL BOTTONE
        ********************************************************/
        btnProcedi = findViewById(R.id.btnProcedi);
        // imposta l'arrotondamento degli angoli del bottone
        btnProcedi.setCornerRadius(30);

        /*****************************************************
                IMPOSTA LA LISTVIEW
         *******************************************************/
        Tratta_A    = new ArrayList<>();

        /*****************************************************************************************************************
                GESTIONE DEL CLICK SUL BOTTONE PROCEDI
         *******************************************************************************************************************/
        btnProcedi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a prior item click post is still null, so the user gets an info toast
                // instead of moving on.
                if (post != null) {
                    // The choice is handed over through the static Common.currentTratta rather
                    // than through Intent extras.
                    Common.currentTratta    = post;
                    Intent i = new Intent(PianificaViaggio.this, PianificaViaggioDettagli.class);
                    startActivity(i);
                    // overridePendingTransition must follow startActivity directly to apply to
                    // that transition.
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                } else {
                    Messaggio.toastyMessage(PianificaViaggio.this, Messaggio.ToastyTipo.info, getResources().getString(R.string.selezionare_una_tratta_per_continuare));
                }
            }
        });
        // creo un oggetto della classe per ricevere il risultato
        new S_Tratte(PianificaViaggio.this);
    }
    /****************************************************************************************
                                GESTIONE MENU TORNA INDIETRO
    *****************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled on the action bar in onCreate.
        if (item.getItemId() == android.R.id.home) {
            tornaIndietro();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    /*****************************************************************************************************************
            GESTIONE DEL CLICK SUL TASTO FISICO BACK
    ********************************************************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed. Other keys return false without calling super, so they
        // are reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tornaIndietro();
            return true;
        }
        return false;
    }
    private void tornaIndietro() {
        // The exit animation is set right after finish so that it applies to closing this screen.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }



    /*****************************************************************************************************************
            RUN
    ******************************************************************************************************************/
    private void elencoTratte() {
        // When offline, only the alert is shown and no request is made. Exceptions thrown
        // synchronously by runElencoTratte are printed and otherwise ignored.
        if (isOnline.isOnline(PianificaViaggio.this)) {
            try {
                runElencoTratte();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline.alertNotOnline(PianificaViaggio.this);
        }
    }

    private void runElencoTratte() throws Exception {
        // Resets the shared outcome state so a previous run's message is not shown again.
        errore       = false;
        tipoToasty   = "";
        msgToasty    = "";

        // building the View
        progress     = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.ricerca_tratte));
        progress.setCancelable(false);
        progress.setProgress(0);
        progress.show();

        RequestBody formBody = new FormBody.Builder()
                    .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();
        // The request is built without a method or body, so OkHttp sends a plain GET to the
        // service URL.
        Request request = new Request.Builder()
                .url(Config.servizio_elenco_tratte)
                .build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why UI
        // work below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure sets an info message and shows it through toastyMessageUi. The
                // UI runnable below is not posted on this path, so no list is built.
                e.printStackTrace();
                progress.dismiss();
                progress = null;

                errore = true;
                tipoToasty = "I";
                msgToasty = getResources().getString(R.string.errore_nel_servizio_ricerca_tratte_riprova_piu_tardi);
                Messaggio.toastyMessageUi(PianificaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response body after whichever branch runs.
                try (ResponseBody responseBody = response.body()) {
                    // isSuccessful is false for any code outside 200–299. Those codes set the
                    // generic search-failed info message.
                    if (!response.isSuccessful()) {

                        progress.dismiss();
                        progress = null;
                        // recupero il messaggio di errore
                        String errorMsg = response.message();
                        // recupero il risultato
                        String body = response.body().string();

                        errore = true;
                        tipoToasty = "I";
                        msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_tratte);
                    } else {
                        // Only exactly 200 is parsed. Another 2xx code, such as 204, falls to the
                        // else branch and reports the search as failed.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            String body = response.body().string();

                            // ora devo renderizzare il risultato body
                            try {
                                // The body must be a top-level JSON array of objects, each with
                                // all eight string keys below. getString throws if a key is
                                // missing. For example, if element 1 of 3 lacks "direzione",
                                // element 0 is already added, element 1 is not, and the loop
                                // stops.
                                JSONArray jsonArray = new JSONArray(body);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // This local variable shadows the field post, so parsing never
                                    // changes the current selection.
                                    O_tratta post = new O_tratta();

                                    JSONObject json = jsonArray.getJSONObject(i);

                                    post.setCod_tratta(json.getString("cod_tratta"));
                                    post.setDescr_tratta(json.getString("descr_tratta"));
                                    post.setDirezione(json.getString("direzione"));
                                    post.setOrd_vis(json.getString("ord_vis"));
                                    post.setDescr_da(json.getString("descr_da"));
                                    post.setDescr_a(json.getString("descr_a"));
                                    post.setSottotitolo_da(json.getString("sottotitolo_da"));
                                    post.setSottotitolo_a(json.getString("sottotitolo_a"));

                                    // inserisco a mano la data e la selezione oraria
                                    post.setData("");
                                    post.setOra("");
                                    Tratta_A.add(post);
                                }
                            } catch (Exception e) {
                                // Sets only errore and msgToasty, leaving tipoToasty empty, so a
                                // parse error shows no toast on its own. If nothing was added, the
                                // check below replaces the message with an info toast.
                                errore = true;
                                msgToasty = e.getMessage();
                                e.printStackTrace();
                            }

                            // An empty array "[]", or a parse failure on the first element, ends
                            // here with the "no routes available" info toast.
                            if (Tratta_A.size() == 0) {
                                errore = true;
                                tipoToasty = "I";
                                msgToasty = getResources().getString(R.string.non_esistono_tratte_disponibili);
                            }
                        } else {
                            errore = true;
                            tipoToasty = "I";
                            msgToasty = getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_tratte);
                        }
                        // Dismisses the dialog for both the 200 path and the other-2xx path; the
                        // non-2xx branch dismisses it above.
                        progress.dismiss();
                        progress = null;
                    }
                    // Posted for every onResponse outcome. It shows a toast according to
                    // tipoToasty and builds the list only when routes exist.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (tipoToasty.equals("I")) {
                                Messaggio.toastyMessage(PianificaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
                            } else if (tipoToasty.equals("S")){
                                Messaggio.toastyMessage(PianificaViaggio.this, Messaggio.ToastyTipo.success, msgToasty);
                            }

                            // A new layout manager and a new A_tratte over Tratta_A are created
                            // each time this runs. The click listener is attached after the
                            // adapter, because impostaClickListener casts mAdapter.
                            if (Tratta_A.size()   >  0) { // riempio la lista

                                // recupero la listview
                                mRecyclerView = findViewById(R.id.recyclerTratte);
                                // imposto le dimensioni fisse
                                mRecyclerView.setHasFixedSize(true);
                                // impongo il layout
                                mLayoutManager = new LinearLayoutManager(PianificaViaggio.this);
                                // Routes are stacked in a single vertical column.
                                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                //  imposto l'adapter
                                mAdapter = new A_tratte(PianificaViaggio.this, Tratta_A);

                                // collego l'adapter alla listview
                                mRecyclerView.setAdapter(mAdapter);

                                // IMPOSTO IL LISTENER
                                impostaClickListener();
                            }
                        }
                    }); // run on ui thread
                }
            }
        }); // fine enqueue
    }// fine runElencoTratte


/*****************************************************************************************************************
    IMPOSTA IL LISTENER SUL CLICK DELLA LISTA
******************************************************************************************************************/
    private void impostaClickListener() {
        ((A_tratte) mAdapter).setOnItemClickListener(new A_tratte.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.i("VIEW RECYCLE", " Clicked on Item " + position);

                // Reads the clicked route from the adapter into the field post for the Procedi
                // button, then clears the adapter's selections and toggles the clicked position.
                post = ((A_tratte) mAdapter).getmDataset(position);

                ((A_tratte) (mAdapter)).clearSelections();
                ((A_tratte) (mAdapter)).toggleSelection(position);
            }
        });
    }



    /**
     * Follows the same rules as the runElencoTratte callback: only types "I" and "S" show a toast,
     * and the list is built only when it has routes.
     */
    public void sendTratte(ArrayList<O_tratta> tratte, boolean errore, String tipoToasty, String msgToasty) {

        // tipoToasty must not be null, since equals is called on it.
        if (tipoToasty.equals("I")) {
            Messaggio.toastyMessage(PianificaViaggio.this, Messaggio.ToastyTipo.info, msgToasty);
        } else if (tipoToasty.equals("S")){
            Messaggio.toastyMessage(PianificaViaggio.this, Messaggio.ToastyTipo.success, msgToasty);
        }

        // tratte must not be null. When it is empty, only the toast above, if any, is shown and
        // the screen keeps its current list.
        if (tratte.size()   >  0) { // riempio la lista

            // recupero la listview
            mRecyclerView = findViewById(R.id.recyclerTratte);
            // imposto le dimensioni fisse
            mRecyclerView.setHasFixedSize(true);
            // impongo il layout
            mLayoutManager = new LinearLayoutManager(PianificaViaggio.this);
            // The adapter wraps the passed list tratte, not Tratta_A, so clicks then select
            // entries from tratte.
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            //  imposto l'adapter
            mAdapter = new A_tratte(PianificaViaggio.this, tratte);

            // collego l'adapter alla listview
            mRecyclerView.setAdapter(mAdapter);

            // IMPOSTO IL LISTENER
            impostaClickListener();
        } // non vedo nessuna tratta
    }
}
