package com.norvolio.ads.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Wraps one Facebook InterstitialAd and reports its callbacks to FacebookAdsManager by the id from
 * mAdUnitID, through a FacebookAdListener that also keeps the loading state.
 */
public class FacebookFullAdView {
    private static String TAG = FacebookFullAdView.class.getName();
    
    /**
     * Made by loadAd with mAdUnitID; it reports the view's load and close and answers isAdLoading.
     */
    private FacebookAdListener mListener;
    private String mAdUnitID;
    private InterstitialAd interstitialAd;
    
    public FacebookFullAdView(Activity activity, String strPlacementID, String strNativeID)
    {
        mAdUnitID = strPlacementID;
        interstitialAd = new InterstitialAd(activity, strNativeID);
    }

    /**
     * Same result as isAdLoaded; both ask the underlying InterstitialAd.
     */
    public boolean isAdReady()
    {
        return interstitialAd.isAdLoaded();
    }
    
    public boolean isAdLoaded()
    {
        return interstitialAd.isAdLoaded();
    }
    
    public void loadAd()
    {
        // Inside the anonymous listener, "this" refers to the listener itself, so this reference
        // lets the callbacks reach the outer view's mListener field.
        final FacebookFullAdView self = this;
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                self.mListener.onInterstitialDismissed(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                
                self.mListener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                
                self.mListener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        mListener = new FacebookAdListener(mAdUnitID);
        mListener.startLoad();
        
        // The listener is attached through the load config, so each call to loadAd installs a
        // fresh listener.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }
    
    public void show()
    {
        interstitialAd.show();
    }
    
    /**
     * Always false, so callers treat a loaded ad as showable.
     */
    public boolean isAdInvalidated()
    {
        return false;
    }
    
    public boolean isAdLoading()
    {
        return mListener.isAdLoading();
    }
}
