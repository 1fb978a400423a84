/*
 * Stand-in for Facebook Audience Network (an ad service: not rebuilt here).
 * A load answers on the main looper: onAdLoaded, or onError when the placement id is empty or the
 * device has no connected network. An ad shows once: show plays displayed, impression, dismissed;
 * showing an ad that is not loaded (or already shown) answers onError.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        final AdError error;
        if (placementId == null || placementId.isEmpty()) {
            error = new AdError(1002, "Empty placement id");
        } else if (network == null || !network.isConnected()) {
            error = new AdError(1000, "Network Error");
        } else {
            error = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Plays displayed, impression and dismissed in one main-looper task with no screen, where
     * Audience Network waits for the player to close the ad. It also returns nothing, where the
     * library's show returns a boolean.
     */
    public void show() {
        final boolean showable = loaded;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!showable) {
                    listener.onError(InterstitialAd.this, new AdError(2001, "Ad not loaded or already shown"));
                    return;
                }
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
