/*
 * Manages Facebook interstitials by placement id, mapping each placement to a native id and each
 * native id to at most one FacebookFullAdView. onCreate must run first: it stores the activity,
 * initializes Audience Network and creates both maps. Before that, calls that use the maps throw
 * NullPointerException. loadInterstitialAd builds and starts a view, and load and close events
 * come back through the on… methods, which forward to FacebookAdsHelper. showInterstitialAd shows
 * the view and drops it, so the next load builds a fresh one. One mIsAdShowing flag covers all
 * placements.
 */
package com.norvolio.ads.facebook;

import com.facebook.ads.AudienceNetworkAds;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FacebookAdsManager {
    /**
     * Created lazily by getInstance and shared by the ad listeners for their callbacks.
     */
    private static FacebookAdsManager sIntance = null;

    private static String TAG = FacebookAdsManager.class.getName();
    private Cocos2dxActivity mActivity;
    
    private boolean mIsAdShowing;

    /**
     * Placement id to native id, filled only by setAdUnitID.
     */
    private HashMap<String, String> nativeIdMap;
    /**
     * Native id to its current view, which is removed after it is shown or when a reload replaces
     * it.
     */
    private HashMap<String, FacebookFullAdView> adViewMap;
    
    public static FacebookAdsManager getInstance() {
        if (sIntance == null) {
            sIntance = new FacebookAdsManager();
        }
        return sIntance;
    }

    public void onCreate(Cocos2dxActivity activity) {
        mActivity = activity;
        AudienceNetworkAds.initialize(mActivity);
        
        mIsAdShowing = false;
        
        nativeIdMap = new HashMap<String, String>();
        adViewMap = new HashMap<String, FacebookFullAdView>();
    }

    public void onResume(Cocos2dxActivity activity) {

    }

    public void onPause(Cocos2dxActivity activity) {

    }

    public void setAdUnitID(String strPlacementID, String strNativeID) {
        // A repeated placement overwrites its earlier native id. Placements that share a native id
        // also share one cached view.
        nativeIdMap.put(strPlacementID, strNativeID);
    }

    public boolean isAdLoaded(String strPlacementID) {
        return false;
    }

    /**
     * The placement argument is ignored, and the same flag answers for every placement.
     */
    public boolean isInterstitialAdShowing(String strPlacementID) {
        return mIsAdShowing;
    }

    /**
     * True only when the placement is registered, a view exists for its native id, and that view
     * holds a loaded, non-invalidated ad.
     */
    public boolean isInterstitialAdLoaded(String strPlacementID) {
        String strNativeID = nativeIdMap.get(strPlacementID);
        if (strNativeID == null)
        {
            return false;
        }
        
        FacebookFullAdView adView = adViewMap.get(strNativeID);
        if (adView == null)
        {
            return false;
        }
        
        if (adView != null && adView.isAdLoaded())
        {
            return !adView.isAdInvalidated();
        }
        
        return false;
    }

    /**
     * Does nothing for an unregistered placement, and does nothing while an existing view for this
     * native id is mid-load or already holds an ad; a view whose load failed is replaced.
     */
    public void loadInterstitialAd(String strPlacementID) {
        String strNativeID = nativeIdMap.get(strPlacementID);
        if (strNativeID == null)
        {
            return;
        }
        
        FacebookFullAdView adView = adViewMap.get(strNativeID);
        if (adView != null && adView.isAdLoading())
        {
            return;
        }
        
        if (adView != null && adView.isAdReady())
        {
            return;
        }
        
        // Reached with no view, or with one that is neither loading nor holding an ad, such as
        // after a failed load, so that view is dropped.
        adViewMap.remove(strNativeID);
        
        // The view is keyed by native id but reports its callbacks with the placement id.
        FacebookFullAdView fullAdView = new FacebookFullAdView(mActivity, strPlacementID, strNativeID);
        fullAdView.loadAd();
        adViewMap.put(strNativeID, fullAdView);
    }

    public void showInterstitialAd(String strPlacementID) {
        if (!isInterstitialAdLoaded(strPlacementID))
        {
            return;
        }
        
        // Set before showing, and cleared only when onInterstitialAdClose receives the dismissal.
        mIsAdShowing = true;
        
        String strNativeID = nativeIdMap.get(strPlacementID);
        FacebookFullAdView adView = adViewMap.get(strNativeID);
        if (adView != null && adView.isAdLoaded() && !adView.isAdInvalidated())
        {
            adView.show();
        }
        
        // Dropping the shown view makes isInterstitialAdLoaded false until loadInterstitialAd
        // builds a new one.
        adViewMap.remove(strNativeID);
    }

    public void showBannerAd(String strPlacementID) {
    }

    public void hideBannerAd(String strPlacementID) {
    }

    public void getBannerHeight(String strPlacementID) {
    }

    public void showAd(String strPlacementID) {
    }

    public void closeAd(String strPlacementID) {
    }

    /**
     * Always returns the empty JSON object "{}".
     */
    public String getAdContent(String strPlacementID) {
        String strSampleJSONOfAdContent = "{}";
        return strSampleJSONOfAdContent;
    }

    public void addClickArea(int left, int top, int width, int height) {
    }
    
    public void onInterstitialAdLoadSucc(String strPlacementID)
    {
        FacebookAdsHelper.onInterstitialAdLoadSucc(strPlacementID);
    }
    
    public void onInterstitialAdLoadFailure(String strPlacementID)
    {
        FacebookAdsHelper.onInterstitialAdLoadFailure(strPlacementID);
    }
    
    public void onInterstitialAdClose(String strPlacementID)
    {
        // Clears the shared showing flag before forwarding, so isInterstitialAdShowing is false
        // for every placement.
        mIsAdShowing = false;
        FacebookAdsHelper.onInterstitialAdClose(strPlacementID);
    }
}
