/*
 * Plain stand-in for Braintree's CardNonce (com.braintreepayments.api.models), part of a billing
 * service that is not rebuilt here: a card's nonce with its card type and last two digits.
 */
package com.braintreepayments.api.models;

import android.os.Parcel;

public class CardNonce extends PaymentMethodNonce {

    private final String cardType;
    private final String lastTwo;

    public CardNonce(String nonce, String cardType, String lastTwo) {
        super(nonce);
        this.cardType = cardType;
        this.lastTwo = lastTwo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastTwo() {
        return lastTwo;
    }

    @Override
    public String getTypeLabel() {
        return cardType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Braintree's CardNonce also parcels more, such as the last four digits and BIN data; only
        // the card type and last two digits are added here.
        dest.writeString(cardType);
        dest.writeString(lastTwo);
    }

    public static final Creator<CardNonce> CREATOR = new Creator<CardNonce>() {
        @Override
        public CardNonce createFromParcel(Parcel in) {
            return new CardNonce(in.readString(), in.readString(), in.readString());
        }

        @Override
        public CardNonce[] newArray(int size) {
            return new CardNonce[size];
        }
    };
}
