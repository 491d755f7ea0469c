/*
 * Plain stand-in for Braintree Drop-in's DropInActivity (com.braintreepayments.api.dropin), the
 * card/PayPal payment screen of a billing service that is not rebuilt here. It takes no payment:
 * it finishes at once with RESULT_CANCELED (unpaid), unless a test's own call to
 * setResultForTest or setErrorForTest has set the answer for the next start (used once).
 */
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DropInActivity extends Activity {

    public static final String EXTRA_ERROR = "com.braintreepayments.api.dropin.EXTRA_ERROR";

    private static int prossimoCodice = RESULT_CANCELED;
    private static DropInResult prossimoRisultato = null;
    private static Exception prossimoErrore = null;

    /** Test hook: the next start answers resultCode with this result (RESULT_OK and a nonce: paid). */
    public static void setResultForTest(int resultCode, DropInResult result) {
        prossimoCodice = resultCode;
        prossimoRisultato = result;
        prossimoErrore = null;
    }

    /** Test hook: the next start answers RESULT_FIRST_USER with this error. */
    public static void setErrorForTest(Exception error) {
        prossimoCodice = RESULT_FIRST_USER;
        prossimoRisultato = null;
        prossimoErrore = error;
    }

    /**
     * Unlike the SDK's screen, which shows payment choices and waits for the user, this finishes
     * in onCreate with the preset answer, then resets it to cancelled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (prossimoRisultato != null) data.putExtra(DropInResult.EXTRA_DROP_IN_RESULT, prossimoRisultato);
        if (prossimoErrore != null) data.putExtra(EXTRA_ERROR, prossimoErrore);
        setResult(prossimoCodice, data);
        prossimoCodice = RESULT_CANCELED;
        prossimoRisultato = null;
        prossimoErrore = null;
        finish();
    }
}
