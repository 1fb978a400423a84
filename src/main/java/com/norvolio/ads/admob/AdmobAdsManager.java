/*
 * Keeps interstitial ads for the game, keyed by named positions. setAdUnitID maps a position to an
 * ad unit ID, loadInterstitialAd fetches and caches one ad per ID, and showInterstitialAd displays
 * the ad and removes it from the cache. Positions that share an ID therefore share one cached ad.
 * Load results and closes are forwarded to AdmobAdsHelper with the position name, and one flag
 * tracks whether an interstitial is on screen. onCreate must run before any other call, because it
 * supplies the activity used for loading and showing and creates both maps.
 */
package com.norvolio.ads.admob;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdmobAdsManager {
    /**
     * Single shared instance, created on the first getInstance call and returned by every later
     * one.
     */
    private static AdmobAdsManager sIntance;
    private Cocos2dxActivity mActivity;
    private static String TAG = AdmobAdsManager.class.getName();
    private boolean mIsAdShowing;
    /**
     * Position passed to the last showInterstitialAd. The close callbacks report this name, not
     * the position that loaded the ad.
     */
    private String mShowingPos;
    /**
     * Maps an ad unit ID to a loaded ad that has not yet been shown. An entry exists only between
     * a successful load and its show or failed show.
     */
    private HashMap<String, InterstitialAd> adViewMap;

    /**
     * Maps a position name to an ad unit ID and is filled by setAdUnitID. A later call for the
     * same key replaces the ID.
     */
    private HashMap<String, String> nativeIdMap;

    public static AdmobAdsManager getInstance() {
        if (sIntance == null) {
            sIntance = new AdmobAdsManager();
        }
        return sIntance;
    }

    /**
     * Replaces both maps, so IDs and cached ads from an earlier call are dropped.
     */
    public void onCreate(Cocos2dxActivity activity) {
        mActivity = activity;
        mIsAdShowing = false;
        nativeIdMap = new HashMap<>();
        adViewMap = new HashMap<>();
    }

    public void onPause(Cocos2dxActivity activity) {

    }

    public void onResume(Cocos2dxActivity activity) {

    }

    public void showAd(String position) {

    }

    public void hideBannerAd(String pos) {
    }

    public void addClickArea(int x, int y, int width, int height) {

    }

    public void closeAd(String pos) {

    }

    public boolean isAdLoaded(String pos) {
        return false;
    }

    public void setAdUnitID(String key, String id) {
        nativeIdMap.put(key, id);
    }

    /**
     * pos is not consulted. One flag covers every position; showInterstitialAd sets it and
     * onInterstitialAdClose clears it.
     */
    public boolean isInterstitialAdShowing(String pos) {
        return mIsAdShowing;
    }

    /**
     * True only when pos has an ID and an ad for that ID is cached, for example after
     * loadInterstitialAd reported success and before the ad is shown.
     */
    public boolean isInterstitialAdLoaded(String pos) {
        String strNativeId = nativeIdMap.get(pos);
        if (strNativeId == null) {
            return false;
        }
        InterstitialAd intesAd = adViewMap.get(strNativeId);
        if (intesAd != null) {
            return true;
        }
        return false;
    }
    /**
     * An unknown pos fails at once. An ID that already has a cached ad reports success at once
     * without a new request. Otherwise a request is made and the result arrives later through the
     * callback below.
     */
    public void loadInterstitialAd(String pos) {
        String strNativeId = nativeIdMap.get(pos);
        if (strNativeId == null) {
            onInterstitialAdLoadFailure(pos);
            return;
        }
        InterstitialAd intesAd = adViewMap.get(strNativeId);
        if (intesAd != null) {
            onInterstitialAdLoadSucc(pos);
            return;
        }
        adViewMap.remove(strNativeId);
        // The anonymous callbacks reach this manager's maps and fields through this reference.
        AdmobAdsManager self = this;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, strNativeId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        Log.i(TAG, "onAdLoaded");
                        // Cached under the ID, so every position mapped to that ID now sees the ad
                        // as loaded.
                        self.adViewMap.put(strNativeId, ad);
                        ad.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d(TAG, "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Drop the ad so it isn't shown a second time.
                                        Log.d(TAG, "Ad dismissed fullscreen content.");
                                        // The ad was already removed in showInterstitialAd, so
                                        // this remove covers a show that did not go through that
                                        // path; a newer ad cached under the same ID stays.
                                        if (self.adViewMap.get(strNativeId) == ad) {
                                            self.adViewMap.remove(strNativeId);
                                        }
                                        AdmobAdsManager.getInstance().onInterstitialAdClose(self.mShowingPos);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "Ad failed to show fullscreen content.");
                                        if (self.adViewMap.get(strNativeId) == ad) {
                                            self.adViewMap.remove(strNativeId);
                                        }
                                        AdmobAdsManager.getInstance().onInterstitialAdClose(self.mShowingPos);
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d(TAG, "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d(TAG, "Ad showed fullscreen content.");
                                    }
                                });
                        // Success is reported for the position that started this load, even when
                        // other positions share the ID.
                        AdmobAdsManager.getInstance().onInterstitialAdLoadSucc(pos);

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        AdmobAdsManager.getInstance().onInterstitialAdLoadFailure(pos);
                    }
                });
    }

    /**
     * A show on a position with nothing cached is reported as a load failure instead of being
     * ignored.
     */
    public void showInterstitialAd(String pos) {
        if (!isInterstitialAdLoaded(pos)) {
            onInterstitialAdLoadFailure(pos);
            return;
        }
        String id = nativeIdMap.get(pos);
        InterstitialAd intesAd = adViewMap.get(id);
        // Set before show, so the close callback that reads it names this position.
        mShowingPos = pos;
        intesAd.show(mActivity);
        mIsAdShowing = true;
        // Removed right after show so the same ad object is not shown again and the next
        // loadInterstitialAd for this ID makes a fresh request.
        adViewMap.remove(id);
    }

    public void getBannerHeight(String pos) {

    }

    public String getAdContent(String pos) {
        return "{}";
    }
    
    public void onInterstitialAdLoadSucc(String posName) {
        AdmobAdsHelper.onInterstitialAdLoadSucc(posName);
    }

    public void onInterstitialAdLoadFailure(String posName) {
        AdmobAdsHelper.onInterstitialAdLoadFailure(posName);
    }

    /**
     * The flag is cleared before forwarding, so isInterstitialAdShowing already returns false
     * during the helper call.
     */
    public void onInterstitialAdClose(String posName) {
        mIsAdShowing = false;
        AdmobAdsHelper.onInterstitialAdClose(posName);
    }
}
