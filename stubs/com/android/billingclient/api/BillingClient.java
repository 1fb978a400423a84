/*
 * Stand-in for Google Play Billing (a billing service: not rebuilt here). Only the members
 * GooglePayManager calls. Answers come on the main looper. A purchase flow answers that the
 * player did not pay (USER_CANCELED); only a test's own call to payNextFlowForTest or
 * recordPurchaseForTest makes a flow pay or records a purchase. Recorded purchases stay until
 * consumed, kept in the SharedPreferences of the builder's context, as the store keeps owned
 * purchases across launches; a pending payNextFlowForTest and the supported features are reset
 * whenever a new client is built.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    private static final String PREFS = "billing";
    private static final String KEY_PURCHASES = "purchases";
    private static final Set<String> sSupportedFeatures = new HashSet<>();
    private static boolean sPayNextFlow;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences mStore;
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mStore = store(context);
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, and build checks neither this call nor a listener. Play
         * Billing's build throws when pending purchases are not enabled or no listener is set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            sSupportedFeatures.clear();
            sSupportedFeatures.add(FeatureType.SUBSCRIPTIONS);
            sSupportedFeatures.add(FeatureType.SUBSCRIPTIONS_UPDATE);
            sPayNextFlow = false;
            return new BillingClient(mContext, mListener);
        }
    }

    /** Test only: the next purchase flow pays and records its purchase. */
    public static void payNextFlowForTest() {
        sPayNextFlow = true;
    }

    /** Test only: records a paid purchase of productId on the device of context; answers its token. */
    public static String recordPurchaseForTest(Context context, String productType, String productId) {
        return record(store(context), productType, productId).purchaseToken;
    }

    /** Test only: whether isFeatureSupported answers OK for feature. */
    public static void setFeatureSupportedForTest(String feature, boolean supported) {
        if (supported) {
            sSupportedFeatures.add(feature);
        } else {
            sSupportedFeatures.remove(feature);
        }
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Purchase record(SharedPreferences store, String productType, String productId) {
        Purchase purchase = new Purchase(productType, productId, UUID.randomUUID().toString(),
                                         Purchase.PurchaseState.PURCHASED);
        List<Purchase> purchases = purchases(store);
        purchases.add(purchase);
        save(store, purchases);
        return purchase;
    }

    /** The recorded, unconsumed purchases, oldest first. */
    private static List<Purchase> purchases(SharedPreferences store) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(store.getString(KEY_PURCHASES, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject p = saved.getJSONObject(i);
                purchases.add(new Purchase(p.getString("productType"), p.getString("productId"),
                                           p.getString("purchaseToken"), p.getInt("purchaseState")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    private static void save(SharedPreferences store, List<Purchase> purchases) {
        JSONArray saved = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                saved.put(new JSONObject(purchase.getOriginalJson()).put("productType", purchase.productType));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.edit().putString(KEY_PURCHASES, saved.toString()).apply();
    }

    /**
     * Always answers OK on a later main-looper task, and onBillingServiceDisconnected is never
     * called. Play Billing's setup can instead answer an error code.
     */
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

    /**
     * Answers OK with a details object for every requested product, whatever its id. Play Billing
     * answers only for products set up for the app.
     */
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

    /**
     * Shows no purchase screen, and the flow answers USER_CANCELED unless payNextFlowForTest was
     * called first. It always returns OK, where Play Billing can refuse to launch the flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> paid = new ArrayList<>();
        if (sPayNextFlow) {
            sPayNextFlow = false;
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                paid.add(record(mStore, p.productDetails.productType, p.productDetails.getProductId()));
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
        for (Purchase purchase : purchases(mStore)) {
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
        List<Purchase> purchases = purchases(mStore);
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).purchaseToken.equals(params.purchaseToken)) {
                purchases.remove(i);
                save(mStore, purchases);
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
