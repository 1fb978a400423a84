/*
 * Checks FacebookAdsManager by placement inside a started AppActivity. It covers a full load, show
 * and close, and checks that a placement can load again after a failed load and starts only one
 * load while one is running.
 */
package com.norvolio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvolio.ads.facebook.FacebookAdsManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Audience Network interstitials by placement: FacebookAdsManager -> FacebookAdsHelper -> IAdsFacebook. */
public class FacebookAdsManagerTest extends AdsTestBase {

    @Test
    public void placementLoadsShowsAndCloses() {
        startApp();
        FacebookAdsManager ads = FacebookAdsManager.getInstance();
        ads.setAdUnitID("lobby", "fb-1");
        ads.loadInterstitialAd("lobby");
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsFacebook.onInterstitialAdLoadSucc('lobby');", lastScript());
        assertTrue(ads.isInterstitialAdLoaded("lobby"));
        ads.showInterstitialAd("lobby");
        assertTrue(ads.isInterstitialAdShowing("lobby"));
        ShadowLooper.idleMainLooper();
        // After closing, the placement is used up, so it reports neither showing nor loaded.
        assertEquals("IAdsFacebook.onInterstitialAdClose('lobby');", lastScript());
        assertFalse(ads.isInterstitialAdShowing("lobby"));
        assertFalse(ads.isInterstitialAdLoaded("lobby"));
    }

    @Test
    public void placementLoadsAfterAFailedLoadAndOnlyOnceWhileLoading() {
        startApp();
        FacebookAdsManager ads = FacebookAdsManager.getInstance();
        ads.setAdUnitID("lobby", "fb-1");
        // With no active network the load fails and reports onInterstitialAdLoadFailure.
        network(false);
        ads.loadInterstitialAd("lobby");
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsFacebook.onInterstitialAdLoadFailure('lobby');", lastScript());
        network(true);
        ads.loadInterstitialAd("lobby");
        // The second call comes while the first is still loading.
        ads.loadInterstitialAd("lobby");
        ShadowLooper.idleMainLooper();
        // The last two scripts are the earlier failure and a single success, so the duplicate call
        // was dropped rather than queued.
        assertEquals(List.of("IAdsFacebook.onInterstitialAdLoadFailure('lobby');",
                "IAdsFacebook.onInterstitialAdLoadSucc('lobby');"), lastScripts(2));
        assertTrue(ads.isInterstitialAdLoaded("lobby"));
    }
}
