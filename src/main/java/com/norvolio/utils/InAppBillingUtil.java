/*
 * Three static callbacks turn billing outcomes into IInAppBilling script calls. Each builds its
 * script inside a posted Runnable, so the text is assembled and evaluated on the GL thread after
 * the caller returns. String arguments are escaped with IronSrcAdsHelper.escapeJsString and
 * quoted, so they stay JavaScript string literals in the order given.
 */
package com.norvolio.utils;

import com.norvolio.ads.ironsrc.IronSrcAdsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Hands Play billing results to the JavaScript object IInAppBilling; evalString is posted to the
 * GL thread, where the script engine runs.
 */
public class InAppBillingUtil {

    /**
     * Reports purchases found for an item type as three quoted strings: type t, data d and
     * signature s give IInAppBilling.onPurchasesGet('t','d','s').
     */
    public static void onPurchasesGet(final String itemType, final String purchaseData, final String receiptSign) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IInAppBilling" + ".onPurchasesGet('" + IronSrcAdsHelper.escapeJsString(itemType) + "','"
                                + IronSrcAdsHelper.escapeJsString(purchaseData) + "','"
                                + IronSrcAdsHelper.escapeJsString(receiptSign) + "');");
            }
        });
    }

    /**
     * The int code is concatenated unquoted, so the script receives a number: code 7 with p and d
     * gives IInAppBilling.onPurchaseFail(7,'p','d').
     */
    public static void onPurchaseFail(final int code, final String payType, final String purchaseData) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IInAppBilling" + ".onPurchaseFail(" + code + ",'" + IronSrcAdsHelper.escapeJsString(payType) + "','"
                                + IronSrcAdsHelper.escapeJsString(purchaseData) + "');");
            }
        });
    }

    /**
     * Same shape as onPurchasesGet, but the first argument is the pay type.
     */
    public static void onPurchaseSucc(final String payType, final String purchaseData, final String receiptSign) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IInAppBilling" + ".onPurchaseSucc('" + IronSrcAdsHelper.escapeJsString(payType) + "','"
                                + IronSrcAdsHelper.escapeJsString(purchaseData) + "','"
                                + IronSrcAdsHelper.escapeJsString(receiptSign) + "');");
            }
        });
    }
}
