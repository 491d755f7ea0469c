/*
 * Plain stand-in for Braintree Drop-in's PaymentMethodType (com.braintreepayments.api.dropin.utils),
 * part of a billing service that is not rebuilt here: the kind of a payment method nonce.
 */
package com.braintreepayments.api.dropin.utils;

import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * The SDK's enum also lists Discover, JCB, Venmo and other kinds, with icons; here those come out
 * UNKNOWN.
 */
public enum PaymentMethodType {
    AMEX("American Express"),
    VISA("Visa"),
    MASTERCARD("MasterCard"),
    MAESTRO("Maestro"),
    PAYPAL("PayPal"),
    UNKNOWN("Unknown");

    private final String canonicalName;

    PaymentMethodType(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    /** The kind of a nonce: a card by its card type, PayPal by its label. */
    public static PaymentMethodType forType(PaymentMethodNonce nonce) {
        String tipo = nonce instanceof CardNonce ? ((CardNonce) nonce).getCardType() : nonce.getTypeLabel();
        for (PaymentMethodType t : values()) {
            if (t.canonicalName.equalsIgnoreCase(tipo)) return t;
        }
        return UNKNOWN;
    }
}
