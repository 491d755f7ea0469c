/*
 * Plain stand-in for Braintree's PaymentMethodNonce (com.braintreepayments.api.models), part of a
 * billing service that is not rebuilt here: the one-time token of a payment method and its label.
 */
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class PaymentMethodNonce implements Parcelable {

    protected final String nonce;

    protected PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public abstract String getTypeLabel();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the nonce; Braintree's also parcels a description and a default flag.
        dest.writeString(nonce);
    }
}
