/*
 * Wraps a Play Billing BillingClient in a lazily created singleton. onCreate builds the client
 * with this object as purchase listener and connects; later requests pass through
 * executeServiceRequest, which runs them at once when connected or reconnects and runs them only
 * after a successful setup. queryProductDetailsAsync caches ProductDetails by product id, and
 * initiatePurchaseFlow launches a purchase only for an id already in that cache, so details must
 * be queried before buying. Results reach onPurchasesUpdated, which joins purchased entries with
 * "|" and reports them to InAppBillingUtil together with the type and JSON recorded by the latest
 * purchase attempt, while queryPurchases reports already owned items in the same joined form.
 */
package com.norvolio.pay.google;

import android.app.Activity;
import android.util.Log;

import com.norvolio.utils.InAppBillingUtil;
import com.norvolio.utils.LogUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google Play 支付
 */
public class GooglePayManager
    implements
        PurchasesUpdatedListener {
    private static final String TAG = GooglePayManager.class.getName();
    /**
     * Created on the first getInstance call; the public constructor still lets callers build
     * separate instances that share none of this state.
     */
    private static GooglePayManager instance = null;
    /**
     * BillingClient的初始化还没有完成
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Set in onCreate; it is both the builder context for the client and the activity that
     * launchBillingFlow shows the purchase screen from.
     */
    private Activity mActivity;

    /**
     * Stays null until onCreate and is reset to null by onDestroy only when the client was ready;
     * while null, startServiceConnection returns at once and initiatePurchaseFlow reports
     * BILLING_UNAVAILABLE.
     */
    private BillingClient mBillingClient;
    /**
     * True only after a setup callback with OK and until the service reports a disconnect;
     * executeServiceRequest reads it to choose between running a request directly and reconnecting
     * first.
     */
    private boolean mIsServiceConnected;
    /**
     * Created lazily by the first consumeAsync call; nothing here removes a token, so once added a
     * token is skipped by every later consumeAsync call on this object.
     */
    private Set<String> mTokensToBeConsumed;

    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Holds the response code of the latest setup callback, staying at -1 until the first one
     * arrives.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Cache of ProductDetails keyed by product id, filled by queryProductDetailsAsync; a later
     * query for the same id replaces the earlier entry.
     */
    private HashMap<String, ProductDetails> mProductDetailsList = new HashMap<>();
    /**
     * mPayType and mPurchaseData describe the most recent purchase attempt and are handed to
     * InAppBillingUtil by onPurchasesUpdated, so every purchase result is reported against
     * whichever attempt ran last.
     */
    private String mPayType = "";
    private String mPurchaseData = "";

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    public GooglePayManager() {
    }

    /**
     * 创建BillingClient，启动连接
     *
     */
    public void onCreate(Activity activity) {
        LogUtil.i(TAG, "Creating Billing client.");
        mActivity = activity;
        // Registering this object as the listener is what routes purchase results from
        // launchBillingFlow into onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity)
            .setListener(this)
            .enablePendingPurchases()
            .build();

        LogUtil.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            // The success action only logs; no inventory query is started from here.
            @Override
            public void run() {
                LogUtil.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    public void onDestroy() {
        LogUtil.d(TAG, "Destroying the manager.");

        // A client that exists but is not yet ready is neither ended nor cleared, so it remains in
        // mBillingClient after this call.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * 连接Google Play Store
     *
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Without onCreate there is no client; the caller's runnable is dropped without running
        // and without any callback.
        if (mBillingClient == null) {
            LogUtil.d(TAG, "Google Pay Server Not install. ");
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                LogUtil.d(TAG, "Setup finished. Response code: " + responseCode);

                // Only OK marks the service connected and runs the pending action; any other code
                // leaves the action unrun and only records the code below.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Recorded after the success action has run, so that action still sees the
                // previous code in this field.
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest start a new connection
                // instead of calling the disconnected client.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * 批准，处理服务
     *
     */
    private void executeServiceRequest(Runnable runnable) {
        // Reconnects once per request: if that setup does not return OK, the runnable is never run
        // and nothing reports the loss to the caller.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }

    /**
     * 是否支持Subscription相关功能
     */
    public boolean areSubscriptionsSupported() {
        // Calls the client directly, so onCreate must have run; only an OK response counts as
        // supported.
        final BillingResult billingResult = mBillingClient.isFeatureSupported(
            BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Same check as areSubscriptionsSupported but for the subscription update feature; the warning
     * text it logs is shared with that method.
     */
    public boolean areSubscriptionsUpdateSupported() {
        final BillingResult billingResult = mBillingClient.isFeatureSupported(
            BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Google Play 查询已有的购买详情
     */
    public void queryPurchases(final String itemType) {

        // Query the purhase async
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // For the subscription type on a device without subscription support, the query is
                // skipped and InAppBillingUtil is not called.
                if (BillingClient.ProductType.SUBS.equals(itemType) &&
                    !areSubscriptionsSupported()) {
                    LogUtil.i(TAG,
                              "Skipped subscription purchases query since they " +
                                  "are not supported");
                    return;
                }
                // The result arrives asynchronously in the listener below, not on the calling
                // thread of queryPurchases.
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams
                                                       .newBuilder()
                                                       .setProductType(itemType)
                                                       .build(),
                                                   new PurchasesResponseListener() {
                                                       @Override
                                                       public void onQueryPurchasesResponse(BillingResult billingResult,
                                                                                            List<Purchase> purchases) {
                                                           // On an error code the method returns without any
                                                           // InAppBillingUtil call, so callers see no result at
                                                           // all.
                                                           if (billingResult.getResponseCode() !=
                                                               BillingClient.BillingResponseCode.OK) {
                                                               LogUtil.w(TAG,
                                                                         "queryPurchases() got an error response code: " +
                                                                             billingResult.getResponseCode());
                                                               return;
                                                           }

                                                           // Each PURCHASED entry is appended followed by "|",
                                                           // and the trim below drops the last "|".
                                                           String receiptSign = "";
                                                           String purchaseData = "";
                                                           Boolean hasFoundPurchase = false;
                                                           for (int i = 0; i < purchases.size(); i++) {
                                                               // Entries in any other state, such as pending ones,
                                                               // are left out of both strings.
                                                               if (purchases.get(i)
                                                                       .getPurchaseState()
                                                                   ==
                                                                   Purchase.PurchaseState.PURCHASED) {
                                                                   purchaseData +=
                                                                       purchases
                                                                           .get(i)
                                                                           .getOriginalJson() +
                                                                           "|";
                                                                   receiptSign +=
                                                                       purchases
                                                                           .get(i)
                                                                           .getSignature() +
                                                                           "|";
                                                                   hasFoundPurchase = true;
                                                               }
                                                           }
                                                           // Reporting happens only when at least one entry was
                                                           // PURCHASED; for example two purchased entries with
                                                           // JSON A and B and signatures sA and sB build "A|B|"
                                                           // and "sA|sB|", trimmed to "A|B" and "sA|sB".
                                                           if (hasFoundPurchase) {
                                                               if (purchaseData.length() > 0) {
                                                                   purchaseData =
                                                                       purchaseData.substring(0,
                                                                                              purchaseData
                                                                                                  .length() -
                                                                                                  1);
                                                               } else {
                                                                   purchaseData = "{}";
                                                               }
                                                               if (receiptSign.length() > 0) {
                                                                   receiptSign =
                                                                       receiptSign.substring(0,
                                                                                             receiptSign
                                                                                                 .length() -
                                                                                                 1);
                                                               }
                                                               if (purchases.size() > 0 ||
                                                                   BillingClient.ProductType.SUBS
                                                                       .equals(itemType)) {
                                                                   // Hands over the product type, the joined purchase
                                                                   // JSON and the joined signatures in matching order.
                                                                   InAppBillingUtil
                                                                       .onPurchasesGet(itemType,
                                                                                       purchaseData,
                                                                                       receiptSign);
                                                               }
                                                           }
                                                       }
                                                   });
            }
        });
    }

    /**
     * API
     * 获取正在销售的商品化详细信息，IAP的内容
     *
     */
    public void queryProductDetailsAsync(final String itemType,
                                         final List<String> skuList,
                                         final ProductDetailsResponseListener listener) {
        // skuList must be non-null here and must hold at least one id, because get(0) is read for
        // the log inside the request.
        Log.d(TAG, "Start get ProductDetails!" + skuList.size());
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Every id becomes one Product with the same itemType, so a single query covers
                // one product type only.
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String sku : skuList) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                        .setProductType(itemType).build());
                }
                QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
                params.setProductList(products);
                Log.d(TAG, "query : " + skuList.get(0));

                // leverage queryProductDetailsAsync method
                mBillingClient.queryProductDetailsAsync(
                    params.build(),
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // When the returned list is null the listener is not called and the
                            // cache is untouched.
                            if (productDetailsList != null) {
                                for (int i = 0; i < productDetailsList.size(); i++) {
                                    ProductDetails productDetails =
                                        productDetailsList.get(i);
                                    // Each result is cached before the caller's listener runs, so
                                    // the listener may start initiatePurchaseFlow for these ids at
                                    // once.
                                    mProductDetailsList
                                        .put(productDetails.getProductId(),
                                             productDetails);
                                }
                                // 获取商品信息回调
                                listener.onProductDetailsResponse(billingResult, productDetailsList);
                                Log.d(TAG, "Get ProductDetails success!");
                            }
                        }
                    });
            }
        });
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String billingType,
                                     final String skuId,
                                     final String payload) {
        // Passes null for oldSkus; in the overload below oldSkus is read only by the log message.
        initiatePurchaseFlow(billingType, skuId, payload, null);
    }

    /**
     * 初始化相关支付流程，需要获取到ProductDetails
     */
    public void initiatePurchaseFlow(final String billingType,
                                     final String skuId,
                                     final String payload,
                                     final ArrayList<String> oldSkus) {

        if (mBillingClient == null) {
            // With payload "p1" and skuId "gem_10" the recorded JSON is
            // {"developerPayload":"p1","productId":"gem_10"}; the values are inserted as they are,
            // without escaping.
            mPayType = billingType;
            mPurchaseData =
                "{\"developerPayload\":\"" + payload + "\",\"productId\":\"" + skuId + "\"}";
            InAppBillingUtil.onPurchaseFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, mPayType,
                                            mPurchaseData);
            return;
        }

        // An id that was never returned by queryProductDetailsAsync is reported the same way as a
        // missing client, with BILLING_UNAVAILABLE.
        if (mProductDetailsList == null ||
            mProductDetailsList.size() <= 0 ||
            !mProductDetailsList.containsKey(skuId)) {
            Log.d(TAG, "ProductDetails not found! " + skuId);
            mPayType = billingType;
            mPurchaseData =
                "{\"developerPayload\":\"" + payload + "\",\"productId\":\"" + skuId + "\"}";
            InAppBillingUtil.onPurchaseFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, mPayType,
                                            mPurchaseData);
            return;
        }
        // The details object is taken now, so the flow uses it even if the cache entry is replaced
        // before the runnable runs.
        final ProductDetails productDetails = mProductDetailsList.get(skuId);
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,
                      "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                // Type and JSON are recorded only when the flow actually starts, which may be
                // after a reconnect; onPurchasesUpdated reads them for the result.
                mPayType = billingType;
                mPurchaseData =
                    "{\"developerPayload\":\"" + payload + "\",\"productId\":\"" + skuId + "\"}";

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
                // The flow always carries exactly one product.
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                BillingResult billingResult =
                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                int responseCode = billingResult.getResponseCode();
            }
        };

        // When the service is disconnected, the purchase screen appears only after a reconnect
        // finishes with OK.
        executeServiceRequest(purchaseFlowRequest);

    }

    /**
     * Google Pay返回处理
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        String receiptSign = "";
        String purchaseData = "";
        int responseCode = billingResult.getResponseCode();
        // For a successful update the result is built from the purchases list in the same way as
        // in queryPurchases.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "onPurchasesUpdated() success ");
            Boolean hasFoundPurchase = false;
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i)
                        .getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // As in queryPurchases, every PURCHASED entry is joined with "|".
                    purchaseData +=
                        purchases.get(i).getOriginalJson() + "|";
                    receiptSign +=
                        purchases.get(i).getSignature() + "|";
                    hasFoundPurchase = true;
                }
            }
            // If no entry is PURCHASED, for example when all are pending, neither a success nor a
            // failure is reported.
            if (hasFoundPurchase) {
                if (purchaseData.length() > 0) {
                    purchaseData =
                        purchaseData
                            .substring(0,
                                       purchaseData.length() -
                                           1);
                } else {
                    purchaseData = "{}";
                }
                if (receiptSign.length() > 0) {
                    receiptSign =
                        receiptSign.substring(0,
                                              receiptSign.length() -
                                                  1);
                }
                // Uses mPayType from the latest initiatePurchaseFlow, so the type reported comes
                // from that attempt rather than from the purchases themselves.
                InAppBillingUtil
                    .onPurchaseSucc(mPayType,
                                    purchaseData,
                                    receiptSign);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG,
                  "onPurchasesUpdated() - user cancelled the purchase flow - " +
                      "skipping");
            InAppBillingUtil.onPurchaseFail(responseCode, mPayType,
                                            mPurchaseData);
        } else {
            Log.w(TAG,
                  "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            // Every other code, including errors from the billing service, goes to onPurchaseFail
            // with the recorded type and JSON.
            InAppBillingUtil.onPurchaseFail(responseCode, mPayType,
                                            mPurchaseData);
        }
    }

    /**
     * 消耗购买
     * @param purchaseToken 消耗token
     */
    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // A new set is empty, so the first token needs no duplicate check.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is marked before the request is sent, so a second call made while the first
        // consume is still pending is skipped.
        mTokensToBeConsumed.add(purchaseToken);

        // The consume result is ignored: a failed consume is not retried, and its token stays in
        // the set, so later calls for it are skipped.
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {

            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchaseToken);
                // Runs through executeServiceRequest, so when disconnected the consume is sent
                // only after a reconnect succeeds.
                mBillingClient.consumeAsync(consumeParams.build(), onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }
}
