/*
 * Stand-in for Google Play Billing (a billing service: not rebuilt here). Only the members
 * GooglePayManager calls.
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;
    final String productType;

    ProductDetails(String productId, String productType) {
        mProductId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return mProductId;
    }
}
