/*
 * Stand-in for Google Play Billing (a billing service: not rebuilt here). Only the members
 * GooglePayManager calls.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The original JSON holds product id, token and state; the signature is the SHA-256 hex digest of
 * that JSON.
 */
public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String productType;
    final String purchaseToken;
    private final int mPurchaseState;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String productType, String productId, String purchaseToken, int purchaseState) {
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
        try {
            mOriginalJson = new JSONObject().put("productId", productId)
                .put("purchaseToken", purchaseToken).put("purchaseState", purchaseState).toString();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest(mOriginalJson.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            // Play gives a Base64 RSA signature of the JSON; this hex digest fails any check
            // against the app's key.
            mSignature = hex.toString();
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
