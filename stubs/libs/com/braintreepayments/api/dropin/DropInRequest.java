/*
 * Plain stand-in for Braintree Drop-in's DropInRequest (com.braintreepayments.api.dropin), part of
 * a billing service that is not rebuilt here. It keeps what the app sets and puts it into the
 * Intent that starts the stand-in DropInActivity.
 */
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    public static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";
    public static final String EXTRA_AMOUNT = "com.braintreepayments.api.dropin.EXTRA_AMOUNT";
    public static final String EXTRA_THREE_D_SECURE = "com.braintreepayments.api.dropin.EXTRA_THREE_D_SECURE";

    private String clientToken;
    private String amount;
    private boolean requestThreeDSecureVerification;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public DropInRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public DropInRequest requestThreeDSecureVerification(boolean requestThreeDSecureVerification) {
        this.requestThreeDSecureVerification = requestThreeDSecureVerification;
        return this;
    }

    /**
     * The SDK's request is Parcelable and goes into the Intent whole; here only these three values
     * travel, each under its own key.
     */
    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class)
                .putExtra(EXTRA_CLIENT_TOKEN, clientToken)
                .putExtra(EXTRA_AMOUNT, amount)
                .putExtra(EXTRA_THREE_D_SECURE, requestThreeDSecureVerification);
    }
}
