/*
 * Relays AdMob interstitial outcomes to the game script. Each static call posts a Runnable to the
 * Cocos2dx GL thread, and that Runnable evaluates one IAdsAdmob call. Its single argument is the
 * position name, passed through IronSrcAdsHelper.escapeJsString and wrapped in single quotes. The
 * three calls keep no state and differ only in the script function they name.
 */
package com.norvolio.ads.admob;

import com.norvolio.ads.ironsrc.IronSrcAdsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Hands AdmobAdsManager's interstitial results to the JavaScript object IAdsAdmob.
 */
public class AdmobAdsHelper {

    /**
     * For position menu this evaluates IAdsAdmob.onInterstitialAdLoadSucc('menu'). The context
     * must be a Cocos2dxActivity such as AppActivity, or the cast throws ClassCastException.
     */
    public static void onInterstitialAdLoadSucc(final String posName) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsAdmob.onInterstitialAdLoadSucc('" + IronSrcAdsHelper.escapeJsString(posName) + "');");
            }
        });
    }

    public static void onInterstitialAdLoadFailure(final String posName) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsAdmob.onInterstitialAdLoadFailure('" + IronSrcAdsHelper.escapeJsString(posName) + "');");
            }
        });
    }

    public static void onInterstitialAdClose(final String posName) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsAdmob.onInterstitialAdClose('" + IronSrcAdsHelper.escapeJsString(posName) + "');");
            }
        });
    }
}
