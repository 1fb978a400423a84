/*
 * Stand-in for Google Play Billing (a billing service: not rebuilt here). Only the members
 * GooglePayManager calls. Answers come on the main looper. A purchase flow answers that the
 * player did not pay (USER_CANCELED); only a test's own call to payNextFlowForTest or
 * recordPurchaseForTest makes a flow pay or records a purchase. Recorded purchases, a pending
 * payNextFlowForTest and the supported features are reset whenever a new client is built.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // Recorded, unconsumed purchases.
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static final Set<String> sSupportedFeatures = new HashSet<>();
    private static boolean sPayNextFlow;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            sPurchases.clear();
            sSupportedFeatures.clear();
            sSupportedFeatures.add(FeatureType.SUBSCRIPTIONS);
            sSupportedFeatures.add(FeatureType.SUBSCRIPTIONS_UPDATE);
            sPayNextFlow = false;
            return new BillingClient(mListener);
        }
    }

    /** Test only: the next purchase flow pays and records its purchase. */
    public static void payNextFlowForTest() {
        sPayNextFlow = true;
    }

    /** Test only: records a paid purchase of productId; answers its token. */
    public static String recordPurchaseForTest(String productType, String productId) {
        return record(productType, productId).purchaseToken;
    }

    /** Test only: whether isFeatureSupported answers OK for feature. */
    public static void setFeatureSupportedForTest(String feature, boolean supported) {
        if (supported) {
            sSupportedFeatures.add(feature);
        } else {
            sSupportedFeatures.remove(feature);
        }
    }

    private static Purchase record(String productType, String productId) {
        Purchase purchase = new Purchase(productType, productId, UUID.randomUUID().toString(),
                                         Purchase.PurchaseState.PURCHASED);
        sPurchases.add(purchase);
        return purchase;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(sSupportedFeatures.contains(feature)
                                     ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> paid = new ArrayList<>();
        if (sPayNextFlow) {
            sPayNextFlow = false;
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                paid.add(record(p.productDetails.productType, p.productDetails.getProductId()));
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paid.isEmpty()) {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), paid);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> answer = new ArrayList<>();
        for (Purchase purchase : sPurchases) {
            if (purchase.productType.equals(params.productType)) {
                answer.add(purchase);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), answer);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (int i = 0; i < sPurchases.size(); i++) {
            if (sPurchases.get(i).purchaseToken.equals(params.purchaseToken)) {
                sPurchases.remove(i);
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult result = new BillingResult(code);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }
}
