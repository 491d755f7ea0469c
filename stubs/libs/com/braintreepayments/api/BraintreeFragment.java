/*
 * Plain stand-in for Braintree's BraintreeFragment (com.braintreepayments.api), part of a billing
 * service that is not rebuilt here. The app only declares a field of this type.
 */
package com.braintreepayments.api;

import androidx.fragment.app.Fragment;

/**
 * Empty here; the SDK's BraintreeFragment is obtained through its static newInstance with an
 * authorization and carries the client's calls.
 */
public class BraintreeFragment extends Fragment {
}
