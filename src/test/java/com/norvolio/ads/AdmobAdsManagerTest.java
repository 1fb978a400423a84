/*
 * Drives AdmobAdsManager through its public calls inside a started AppActivity. It checks both the
 * state queries and the last IAdsAdmob script the game received. Results arrive as posted tasks,
 * so each check follows ShadowLooper.idleMainLooper.
 */
package com.norvolio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvolio.ads.admob.AdmobAdsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** AdMob interstitials by position name: AdmobAdsManager -> AdmobAdsHelper -> IAdsAdmob. */
public class AdmobAdsManagerTest extends AdsTestBase {

    @Test
    public void positionLoadsShowsAndCloses() {
        startApp();
        AdmobAdsManager ads = AdmobAdsManager.getInstance();
        // A position needs a unit ID before it can load; positions without one fail, as the last
        // case shows.
        ads.setAdUnitID("menu", "unit-1");
        ads.loadInterstitialAd("menu");
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsAdmob.onInterstitialAdLoadSucc('menu');", lastScript());
        assertTrue(ads.isInterstitialAdLoaded("menu"));
        ads.showInterstitialAd("menu");
        assertTrue(ads.isInterstitialAdShowing("menu"));
        // Idling delivers the close, and the shown ad is used up, so the position reports neither
        // showing nor loaded.
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsAdmob.onInterstitialAdClose('menu');", lastScript());
        assertFalse(ads.isInterstitialAdShowing("menu"));
        assertFalse(ads.isInterstitialAdLoaded("menu"));
    }

    @Test
    public void positionsSharingAUnitIdShareOneAd() {
        startApp();
        AdmobAdsManager ads = AdmobAdsManager.getInstance();
        ads.setAdUnitID("menu", "unit-1");
        ads.setAdUnitID("win", "unit-1");
        ads.loadInterstitialAd("menu");
        ShadowLooper.idleMainLooper();
        // Both positions map to unit-1, so the ad loaded for menu also counts as loaded for win.
        assertTrue(ads.isInterstitialAdLoaded("win"));
        ads.loadInterstitialAd("win");
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsAdmob.onInterstitialAdLoadSucc('win');", lastScript());
        ads.showInterstitialAd("win");
        // Showing through win uses up the shared ad, so menu loses it at once.
        assertFalse(ads.isInterstitialAdLoaded("menu"));
        // The next ad, loaded while this one shows, outlives this one's close.
        ads.loadInterstitialAd("menu");
        ShadowLooper.idleMainLooper();
        // The close still names win, the position the ad was shown from.
        assertEquals("IAdsAdmob.onInterstitialAdClose('win');", lastScript());
        assertTrue(ads.isInterstitialAdLoaded("menu"));
    }

    @Test
    public void unknownPositionAndEmptyUnitIdFailToLoad() {
        startApp();
        AdmobAdsManager ads = AdmobAdsManager.getInstance();
        ads.loadInterstitialAd("nowhere");
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsAdmob.onInterstitialAdLoadFailure('nowhere');", lastScript());
        // An empty unit ID fails just like an unset one.
        ads.setAdUnitID("shop", "");
        ads.loadInterstitialAd("shop");
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsAdmob.onInterstitialAdLoadFailure('shop');", lastScript());
    }
}
