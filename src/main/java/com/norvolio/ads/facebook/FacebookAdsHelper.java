/*
 * Relays Audience Network interstitial outcomes for a placement ID to the game script. Each static
 * call posts a Runnable to the Cocos2dx GL thread, where one IAdsFacebook call is evaluated with
 * the ID escaped by IronSrcAdsHelper.escapeJsString inside single quotes. No state is kept between
 * calls.
 */
package com.norvolio.ads.facebook;

import com.norvolio.ads.ironsrc.IronSrcAdsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Hands FacebookAdsManager's interstitial results to the JavaScript object IAdsFacebook.
 */
public class FacebookAdsHelper {

    public static void onInterstitialAdLoadSucc(final String strPlacementID) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsFacebook.onInterstitialAdLoadSucc('" + IronSrcAdsHelper.escapeJsString(strPlacementID) + "');");
            }
        });
    }

    /**
     * For placement lobby this yields IAdsFacebook.onInterstitialAdLoadFailure('lobby'). The
     * script runs only once the GL thread takes the posted task, not during this call.
     */
    public static void onInterstitialAdLoadFailure(final String strPlacementID) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsFacebook.onInterstitialAdLoadFailure('" + IronSrcAdsHelper.escapeJsString(strPlacementID) + "');");
            }
        });
    }

    public static void onInterstitialAdClose(final String strPlacementID) {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "IAdsFacebook.onInterstitialAdClose('" + IronSrcAdsHelper.escapeJsString(strPlacementID) + "');");
            }
        });
    }
}
