/*
 * Receives Facebook ad callbacks, logs them, and turns load success, load failure and dismissal
 * into FacebookAdsManager calls tagged with the id given at construction. It also keeps the
 * loading flag: startLoad sets it, onAdLoaded or onError clear it, and isAdLoading reports it so
 * the manager can skip reloading.
 */
package com.norvolio.ads.facebook;

import com.norvolio.utils.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAdListener implements AdListener, InterstitialAdListener {
    private static String TAG = FacebookAdListener.class.getName();
    
    private boolean mIsLoading;
    /**
     * FacebookFullAdView passes its placement id here, so manager callbacks are keyed by placement
     * id, not native id.
     */
    private String mAdUnitID;
    public FacebookAdListener(String strAdUnitID)
    {
        super();
        mAdUnitID = strAdUnitID;
        mIsLoading = false;
    }
    
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        LogUtil.i(TAG, "--------- onInterstitialDisplayed");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        LogUtil.i(TAG, "--------- onInterstitialDismissed");
        FacebookAdsManager.getInstance().onInterstitialAdClose(mAdUnitID);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        LogUtil.e(TAG, "--------- onError: " + error.getErrorMessage());
        
        mIsLoading = false;
        FacebookAdsManager.getInstance().onInterstitialAdLoadFailure(mAdUnitID);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.i(TAG, "--------- onAdLoaded");
        
        mIsLoading = false;
        FacebookAdsManager.getInstance().onInterstitialAdLoadSucc(mAdUnitID);
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.i(TAG, "--------- onAdClicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        LogUtil.i(TAG, "--------- onLoggingImpression");
    }
    
    /**
     * Stays true from startLoad until a load callback arrives; while true, the manager's
     * loadInterstitialAd does nothing.
     */
    public boolean isAdLoading()
    {
        return mIsLoading;
    }
    
    /**
     * FacebookFullAdView calls this just before issuing the SDK load request.
     */
    public void startLoad()
    {
        mIsLoading = true;
    }
}
