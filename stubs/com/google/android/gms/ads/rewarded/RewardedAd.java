/*
 * Stand-in for the Google Mobile Ads SDK (an ad service: not rebuilt here).
 * Load and show rules: see FullScreenAd; a shown rewarded ad grants one "reward" before dismissal.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback callback) {
        answerLoad(context, adUnitId, new RewardedAd(), callback);
    }

    /**
     * The SDK shows the ad over the activity; this stub ignores it.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        play(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem(1, "reward"));
            }
        });
    }
}
