/*
 * Stand-in for Google Play Billing (a billing service: not rebuilt here). Only the members
 * GooglePayManager calls.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
