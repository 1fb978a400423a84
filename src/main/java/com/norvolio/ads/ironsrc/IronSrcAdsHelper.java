/*
 * Routes ironsrc-named ad calls to AdmobProxy's single rewarded and interstitial ads and ignores
 * the placement id in those calls. Status queries run on the caller's thread. Load and show are
 * posted to the Android UI thread. Interstitial events go the other way: they are posted to the
 * Cocos2d-x GL thread and evaluated as JavaScript calls on IAdsIronSrc, with the placement id
 * escaped into a quoted string. Video events are declared as native methods.
 */
package com.norvolio.ads.ironsrc;

import com.norvolio.ads.admob.AdmobProxy;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IronSrcAdsHelper {

    public static native void onIronSrcVideoAdLoad(boolean val);

    public static native void onIronSrcVideoAdClose(boolean val);

    public static boolean isVideoAdLoaded() {
        return AdmobProxy.getInstance().isRewardedAdLoaded();
    }

    public static void showVideoAd() {
        // The cast needs the current context to be a Cocos2dxActivity, or it throws
        // ClassCastException.
        Cocos2dxActivity context = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobProxy.getInstance().showRewardedVideo();
            }
        });
    }

    /**
     * Any placement gets the same answer, because AdmobProxy keeps one interstitial.
     */
    public static boolean isInterstitialAdShowing(String strPlacementID) {
        return AdmobProxy.getInstance().isInterstitialAdShowing();
    }

    public static boolean isInterstitialAdLoaded(String strPlacementID) {
        return AdmobProxy.getInstance().isInterstitialAdLoaded();
    }

    public static void loadInterstitialAd(String strPlacementID) {
        Cocos2dxActivity context = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobProxy.getInstance().loadInterstitialAd();
            }
        });
    }

    public static void showInterstitialAd(String strPlacementID) {
        Cocos2dxActivity context = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobProxy.getInstance().showInterstitialAd();
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    public static String escapeJsString(String value) {
        // Backslashes are replaced first, so the backslashes added for quotes and line breaks are
        // not doubled. For example, it's becomes it\'s. A null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The id is final so the Runnable can capture it. For "p1" the GL thread evaluates
     * IAdsIronSrc.onInterstitialAdLoadSucc('p1');
     */
    public static void onInterstitialAdLoadSucc(final String strPlacementID) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsIronSrc" + ".onInterstitialAdLoadSucc('" + escapeJsString(strPlacementID) + "');");
            }
        });
    }

    public static void onInterstitialAdLoadFailure(final String strPlacementID) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsIronSrc" + ".onInterstitialAdLoadFailure('" + escapeJsString(strPlacementID) + "');");
            }
        });
    }

    public static void onInterstitialAdClose(final String strPlacementID) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsIronSrc" + ".onInterstitialAdClose('" + escapeJsString(strPlacementID) + "');");
            }
        });
    }

    public static void setAdUnitID(String strPlacementID, String strNativeID) {
    }
}
