/*
 * Fetches the tratte list from the backend with one asynchronous POST and reports the outcome to
 * its Activity through CommonTratte.sendTratte. The constructor shows a non-cancelable progress
 * dialog and enqueues the call. The OkHttp callback then either fills Tratta_A from the JSON array
 * or sets the error fields. Every path dismisses the dialog and posts sendTratte to the UI thread.
 * runElencoTratte is private and called only from the constructor, so each instance serves a
 * single request.
 */
package ixtavel.dibepoma.servizi;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import ixtavel.dibepoma.R;
import ixtavel.dibepoma.oggetti.O_tratta;
import ixtavel.dibepoma.utilita.Lingua;

public class S_Tratte {

    /**
     * Created in runElencoTratte and set to null as soon as it is dismissed, on every outcome.
     */
    private ProgressDialog progress = null;

    private CommonTratte com;
    private Activity mActivity;

    /**
     * Result fields written on the OkHttp thread and read by the Runnable posted to the UI thread.
     * tipoToasty is "I" on every error path, and msgToasty holds either a string resource or an
     * exception message.
     */
    private Boolean errore = false;
    private String tipoToasty = "";
    private String msgToasty = "";


    /**
     * The request starts from the constructor, so creating the object is enough to trigger it.
     * Exceptions from runElencoTratte are only printed.
     */
    public S_Tratte(Activity mActivity_singola) {

        mActivity = mActivity_singola;
        // The Activity must implement CommonTratte. Otherwise this cast throws ClassCastException
        // outside the try below, so the constructor fails and no request is sent.
        com = (CommonTratte) mActivity_singola;

        // The list must exist before runElencoTratte, because the response callback appends to it.
        Tratta_A=new ArrayList<>();

        try {
            runElencoTratte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its field initializer runs before the constructor body, which then replaces null with an
     * empty list. Only the 200 response path adds items to it.
     */
    private ArrayList<O_tratta> Tratta_A=null;
    private void runElencoTratte() throws Exception {

        errore=false;

        // Built on the constructor's thread, so the object has to be created on the UI thread.
        // Because it is not cancelable, the dialog stays up until a callback dismisses it.
        progress = new ProgressDialog(mActivity);
        progress.setMessage("Ricerca Tratte");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setProgress(0);
        progress.show();

        // The only form field is the language value from Lingua.LinguaLocaleImpostata.
        FormBody formBody = new FormBody.Builder()
                .add("lingua", Lingua.LinguaLocaleImpostata())
                .build();

        Request request = new Request.Builder()
                .url(Config.servizio_elenco_tratte)
                .post(formBody)
                .build();

        // A new client is made for each request. enqueue returns at once and the callbacks run on
        // an OkHttp worker thread, which is why each result is posted back with runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {

                                            // Reached on connection errors, timeouts or
                                            // cancellation. Tratta_A is still empty at this point,
                                            // so the Activity gets an empty list with errore true.
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                e.printStackTrace();
                                                progress.dismiss();progress=null;
                                                errore=true;
                                                tipoToasty="I";
                                                msgToasty=mActivity.getResources().getString(R.string.errore_nel_servizio_ricerca_tratte_riprova_piu_tardi);
                                                call.cancel();
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        com.sendTratte(Tratta_A,errore,tipoToasty,msgToasty);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {

                                                // Closes the body when the block ends, including
                                                // when parsing throws.
                                                try (ResponseBody responseBody = response.body()) {

                                                // isSuccessful covers status codes 200 to 299. Any
                                                // other status gives the generic search error with
                                                // an empty list.
                                                if (!response.isSuccessful()) {
                                                    progress.dismiss();progress=null;
                                                    String tempMsg=response.message();
                                                    String tempBody = response.body().string();
                                                    errore=true;
                                                    tipoToasty="I";
                                                    msgToasty=mActivity.getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_tratte);
                                                } else {
                                                    // Only status 200 is parsed. Another 2xx code, such
                                                    // as 204, goes to the else below and reports the
                                                    // same error as a failed status.
                                                    if (response.code() == 200) {
                                                        String bodyString = response.body().string();

                                                        try {
                                                            // The body must be a top-level JSON array of
                                                            // objects; any other body throws here and is caught
                                                            // below.
                                                            JSONArray arr=new JSONArray(bodyString);

                                                            for(int i=0;i<arr.length();i++)
                                                            {
                                                                O_tratta tra=new O_tratta();
                                                                JSONObject jsonObject=arr.getJSONObject(i);

                                                                // getString throws JSONException when a key is
                                                                // missing, so each object needs all eight keys.
                                                                tra.setCod_tratta(jsonObject.getString("cod_tratta"));
                                                                tra.setDescr_tratta(jsonObject.getString("descr_tratta"));
                                                                tra.setDirezione(jsonObject.getString("direzione"));
                                                                tra.setOrd_vis(jsonObject.getString("ord_vis"));
                                                                tra.setDescr_da(jsonObject.getString("descr_da"));
                                                                tra.setDescr_a(jsonObject.getString("descr_a"));
                                                                tra.setSottotitolo_da(jsonObject.getString("sottotitolo_da"));
                                                                tra.setSottotitolo_a(jsonObject.getString("sottotitolo_a"));

                                                                // Data and Ora start out empty because this service
                                                                // does not supply them.
                                                                tra.setData("");
                                                                tra.setOra("");

                                                                Tratta_A.add(tra);
                                                            }
                                                        }
                                                        catch (Exception ex) {
                                                            // Items parsed before the exception stay in
                                                            // Tratta_A, so the Activity can receive a partial
                                                            // list together with errore true. For example, three
                                                            // objects where the third lacks direzione give two
                                                            // items plus the exception message.
                                                            errore = true;
                                                            tipoToasty = "I";
                                                            msgToasty = ex.getMessage();
                                                            ex.printStackTrace();
                                                        }

                                                        // When nothing was parsed, this replaces any
                                                        // exception message. Both an empty array "[]" and a
                                                        // failure on the first object end here with the
                                                        // no-tratte message.
                                                        if (Tratta_A.size()==0)
                                                        {
                                                            errore=true;
                                                            tipoToasty="I";
                                                            msgToasty=mActivity.getResources().getString(R.string.non_esistono_tratte_disponibili);
                                                        }

                                                    } else {
                                                        errore=true;
                                                        tipoToasty="I";
                                                        msgToasty=mActivity.getResources().getString(R.string.impossibile_effettuare_la_ricerca_delle_tratte);
                                                    }
                                                    // Dismissed after parsing, on both the 200 path and
                                                    // the other-2xx path.
                                                    progress.dismiss();progress=null;
                                                }
                                                // Both status branches reach this post, so each
                                                // response produces one sendTratte call on the UI
                                                // thread. That call receives the same list instance
                                                // the callback filled.
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        com.sendTratte(Tratta_A,errore,tipoToasty,msgToasty);
                                                    }
                                                });
                                                }
                                            }
                                        }
                );
    }


}
