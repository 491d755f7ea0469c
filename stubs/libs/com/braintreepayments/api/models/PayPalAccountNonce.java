/*
 * Plain stand-in for Braintree's PayPalAccountNonce (com.braintreepayments.api.models), part of a
 * billing service that is not rebuilt here: a PayPal account's nonce with its e-mail.
 */
package com.braintreepayments.api.models;

import android.os.Parcel;

public class PayPalAccountNonce extends PaymentMethodNonce {

    private final String email;

    public PayPalAccountNonce(String nonce, String email) {
        super(nonce);
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String getTypeLabel() {
        return "PayPal";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the e-mail is added; Braintree's PayPalAccountNonce also keeps and parcels the
        // payer's name, phone, addresses and payer ID.
        dest.writeString(email);
    }

    public static final Creator<PayPalAccountNonce> CREATOR = new Creator<PayPalAccountNonce>() {
        @Override
        public PayPalAccountNonce createFromParcel(Parcel in) {
            return new PayPalAccountNonce(in.readString(), in.readString());
        }

        @Override
        public PayPalAccountNonce[] newArray(int size) {
            return new PayPalAccountNonce[size];
        }
    };
}
