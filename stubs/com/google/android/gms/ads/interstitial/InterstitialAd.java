/*
 * Stand-in for the Google Mobile Ads SDK (an ad service: not rebuilt here).
 * Load and show rules: see FullScreenAd.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        answerLoad(context, adUnitId, new InterstitialAd(), callback);
    }

    /**
     * The SDK shows the ad over the activity; this stub ignores it.
     */
    public void show(Activity activity) {
        play(null);
    }
}
