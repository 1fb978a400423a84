/*
 * A lazily created singleton whose lifecycle hooks and ad calls do nothing. Every query returns
 * false, so no ad ever reports as loaded or showing.
 */
package com.norvolio.ads.ironsrc;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IronSrcAdsManager {

    private static String TAG = IronSrcAdsManager.class.getName();
    private IronSrcRewardedVideoListener mVideoListener;
    private IronSrcFullAdLIstener mFullAdListener;

    private static IronSrcAdsManager sIntance = null;
    
    /**
     * Creates the instance on the first call and returns the same one afterward.
     */
    public static IronSrcAdsManager getInstance() {
        if (sIntance == null) {
            sIntance = new IronSrcAdsManager();
        }
        return sIntance;
    }

    public void onCreate(Cocos2dxActivity activity) {
        
    }

    public void onResume(Cocos2dxActivity activity) {
    }

    public void onPause(Cocos2dxActivity activity) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isInterstitialAdShowing(String strPlacementID) {
        return false;
    }

    public boolean isInterstitialAdLoaded(String strPlacementID) {
        return false;
    }

    public void loadInterstitialAd(String strPlacementID) {
    }

    public void showInterstitialAd(String strPlacementID) {
    }

    public void showVideoAd() {
    }

}
