/*
 * Exercises GooglePayManager against a BillingClient that tests steer through payNextFlowForTest,
 * recordPurchaseForTest and setFeatureSupportedForTest. Results reach the game as "IInAppBilling."
 * scripts logged under "Cocos2dxJS". billing() collects those scripts and resets the log, so each
 * call returns only what came since the last one. A purchase flow needs product details queried
 * first, which details() does and checks.
 */
package com.norvolio.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    private GooglePayManager pay;

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        pay = GooglePayManager.getInstance();
        // Drains the scripts produced during activity setup.
        billing();
    }

    // What the game received from billing since the last call.
    private static List<String> billing() {
        // Idling first lets billing callbacks posted to the main looper log their scripts.
        ShadowLooper.idleMainLooper();
        List<String> js = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) {
            if (item.msg.startsWith("IInAppBilling.")) {
                js.add(item.msg);
            }
        }
        // reset also drops every other tag's logs.
        ShadowLog.reset();
        return js;
    }

    private void details(String sku) {
        final List<String> got = new ArrayList<>();
        pay.queryProductDetailsAsync("inapp", Collections.singletonList(sku),
                (result, list) -> got.add(list.get(0).getProductId()));
        ShadowLooper.idleMainLooper();
        // The listener must have run during the idle; otherwise got stays empty and this fails.
        assertEquals(Collections.singletonList(sku), got);
    }

    @Test
    public void paidPurchaseIsReportedQueriedAndConsumed() {
        details("coins_100");
        // Makes the next purchase flow end as paid.
        BillingClient.payNextFlowForTest();
        pay.initiatePurchaseFlow("inapp", "coins_100", "p1");
        String succ = billing().get(0);
        assertTrue(succ, succ.startsWith("IInAppBilling.onPurchaseSucc('inapp','{\"productId\":\"coins_100\""));

        // The app starts again before consuming: the store still owns the purchase.
        Robolectric.buildActivity(AppActivity.class).setup();
        billing();
        pay.queryPurchases("inapp");
        // The owned purchase is reported with the same text as the success, under onPurchasesGet.
        assertEquals(Collections.singletonList(succ.replace("onPurchaseSucc", "onPurchasesGet")), billing());

        // The purchase token is taken from the success script. After consuming it, the query
        // reports nothing.
        Matcher token = Pattern.compile("\"purchaseToken\":\"([^\"]+)\"").matcher(succ);
        assertTrue(token.find());
        pay.consumeAsync(token.group(1));
        ShadowLooper.idleMainLooper();
        pay.queryPurchases("inapp");
        assertEquals(Collections.emptyList(), billing());
    }

    @Test
    public void purchaseFailsWithoutDetailsOrWhenUnpaid() {
        pay.initiatePurchaseFlow("inapp", "never_queried", "p2");
        // With no details queried, the failure carries code 3 along with the payload and product.
        assertEquals(Collections.singletonList("IInAppBilling.onPurchaseFail(3,'inapp',"
                + "'{\"developerPayload\":\"p2\",\"productId\":\"never_queried\"}');"), billing());

        details("gems_5");
        pay.initiatePurchaseFlow("inapp", "gems_5", "p3");
        // With details but no paid flow, the failure code is 1.
        assertEquals(Collections.singletonList("IInAppBilling.onPurchaseFail(1,'inapp',"
                + "'{\"developerPayload\":\"p3\",\"productId\":\"gems_5\"}');"), billing());
    }

    @Test
    public void everyRecordedPurchaseReachesTheGame() {
        String a = BillingClient.recordPurchaseForTest(RuntimeEnvironment.getApplication(), "inapp", "coins_100");
        String b = BillingClient.recordPurchaseForTest(RuntimeEnvironment.getApplication(), "inapp", "coins_500");
        pay.queryPurchases("inapp");
        String got = billing().get(0);
        // Purchases are joined by '|' in the second argument, in record order. The third argument
        // holds one 64-digit lowercase hex string for each purchase, joined the same way.
        assertTrue(got, got.matches("IInAppBilling\\.onPurchasesGet\\('inapp','\\{[^|]*" + a + "[^|]*\\}\\|\\{[^|]*"
                + b + "[^|]*\\}','[0-9a-f]{64}\\|[0-9a-f]{64}'\\);"));
    }

    @Test
    public void subscriptionsAreQueriedOnlyWhenSupported() {
        BillingClient.recordPurchaseForTest(RuntimeEnvironment.getApplication(), "subs", "vip");
        assertTrue(pay.areSubscriptionsSupported());
        pay.queryPurchases("subs");
        assertTrue(billing().get(0).startsWith("IInAppBilling.onPurchasesGet('subs','{\"productId\":\"vip\""));

        BillingClient.setFeatureSupportedForTest(BillingClient.FeatureType.SUBSCRIPTIONS, false);
        assertFalse(pay.areSubscriptionsSupported());
        pay.queryPurchases("subs");
        // With subscriptions reported unsupported, a "subs" query sends the game nothing.
        assertEquals(Collections.emptyList(), billing());
    }
}
