/*
 * Stand-in for the Google Mobile Ads SDK (an ad service: not rebuilt here).
 * Not an SDK class: the load and show rules that this stand-in's InterstitialAd and RewardedAd
 * share. A load answers on the main looper with an ad for the unit id, or with a LoadAdError when
 * the unit id is empty or the device has no connected network. An ad shows once: show plays shown,
 * impression, the reward (rewarded ads), then dismissed in a later main-looper task, as a player
 * closes it; a second show fails to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected static <AdT> void answerLoad(Context context, String adUnitId, final AdT ad,
                                           final AdLoadCallback<AdT> callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        final LoadAdError error;
        if (adUnitId == null || adUnitId.isEmpty()) {
            error = new LoadAdError(1, "Empty ad unit id");
        } else if (network == null || !network.isConnected()) {
            error = new LoadAdError(2, "No network connection");
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onAdLoaded(ad);
                } else {
                    callback.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** This stand-in reports no paid events. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    protected void play(final Runnable reward) {
        final boolean again = shown;
        shown = true;
        final FullScreenContentCallback callback = fullScreenContentCallback != null
                ? fullScreenContentCallback : new FullScreenContentCallback() { };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (again) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown"));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                // The reward comes right after the impression; in the Mobile Ads SDK it waits
                // until the player has watched enough of the ad.
                if (reward != null) {
                    reward.run();
                }
                // The player closes the ad later, in a task of its own.
                new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
            }
        });
    }
}
