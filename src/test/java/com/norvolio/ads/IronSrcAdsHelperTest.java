/*
 * Checks rewarded video and interstitials through IronSrcAdsHelper's static calls, reading the
 * IAdsIronSrc scripts the game got. The cases are: a video preloaded at start, showing with none
 * ready, a second show of one ad, an interstitial show and reload, and the two-second retry after
 * a failed load.
 */
package com.norvolio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvolio.ads.ironsrc.IronSrcAdsHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Rewarded video and interstitials as the game reaches them: IronSrcAdsHelper -> AdmobProxy. */
public class IronSrcAdsHelperTest extends AdsTestBase {

    @Test
    public void videoPreloadedAtStartEarnsItsRewardAndReloads() {
        startApp();
        // This is true without any load call, because AppActivity.onCreate preloads a rewarded ad.
        assertTrue(IronSrcAdsHelper.isVideoAdLoaded());
        IronSrcAdsHelper.showVideoAd();
        ShadowLooper.idleMainLooper();
        // The close carries true for an earned reward, and a reload follows it, reported by
        // onIronSrcVideoAdLoad(true).
        assertEquals(List.of("IAdsIronSrc.onIronSrcVideoAdClose(true);", "IAdsIronSrc.onIronSrcVideoAdLoad(true);"),
                lastScripts(2));
        assertTrue(IronSrcAdsHelper.isVideoAdLoaded());
    }

    @Test
    public void videoWithNoneReadyClosesWithoutReward() {
        // The network is cut before start, so the start-up preload fails.
        network(false);
        startApp();
        assertFalse(IronSrcAdsHelper.isVideoAdLoaded());
        IronSrcAdsHelper.showVideoAd();
        ShadowLooper.idleMainLooper();
        // With nothing to show, the video closes at once with false, so no reward is given.
        assertEquals("IAdsIronSrc.onIronSrcVideoAdClose(false);", lastScript());
    }

    @Test
    public void secondShowOfTheSameVideoFailsWithoutRewardAndReloads() {
        startApp();
        IronSrcAdsHelper.showVideoAd();
        // Both shows come before the looper is idled. The second reports its failed close first,
        // then the first closes with its reward, and each triggers its own reload.
        IronSrcAdsHelper.showVideoAd();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("IAdsIronSrc.onIronSrcVideoAdClose(false);", "IAdsIronSrc.onIronSrcVideoAdClose(true);",
                "IAdsIronSrc.onIronSrcVideoAdLoad(true);", "IAdsIronSrc.onIronSrcVideoAdLoad(true);"), lastScripts(4));
    }

    @Test
    public void interstitialLoadsShowsClosesAndPreloadsTheNext() {
        startApp();
        IronSrcAdsHelper.loadInterstitialAd("x");
        ShadowLooper.idleMainLooper();
        // The scripts name 'a' whatever position is passed, here x.
        assertEquals("IAdsIronSrc.onInterstitialAdLoadSucc('a');", lastScript());
        assertTrue(IronSrcAdsHelper.isInterstitialAdLoaded("x"));
        IronSrcAdsHelper.showInterstitialAd("x");
        assertTrue(IronSrcAdsHelper.isInterstitialAdShowing("x"));
        ShadowLooper.idleMainLooper();
        assertFalse(IronSrcAdsHelper.isInterstitialAdShowing("x"));
        // On close the next interstitial is preloaded at once, so x is loaded again.
        assertEquals(List.of("IAdsIronSrc.onInterstitialAdClose('a');", "IAdsIronSrc.onInterstitialAdLoadSucc('a');"),
                lastScripts(2));
        assertTrue(IronSrcAdsHelper.isInterstitialAdLoaded("x"));
    }

    @Test
    public void interstitialThatFailsToShowClosesAndReloads() {
        startApp();
        IronSrcAdsHelper.loadInterstitialAd("x");
        ShadowLooper.idleMainLooper();
        IronSrcAdsHelper.showInterstitialAd("x");
        IronSrcAdsHelper.showInterstitialAd("x");
        ShadowLooper.idleMainLooper();
        // Each of the two shows yields a close and a reload, four scripts in all.
        assertEquals(List.of("IAdsIronSrc.onInterstitialAdClose('a');", "IAdsIronSrc.onInterstitialAdClose('a');",
                "IAdsIronSrc.onInterstitialAdLoadSucc('a');", "IAdsIronSrc.onInterstitialAdLoadSucc('a');"), lastScripts(4));
        assertFalse(IronSrcAdsHelper.isInterstitialAdShowing("x"));
    }

    @Test
    public void failedInterstitialLoadIsRetriedAfterTwoSeconds() {
        startApp();
        // The network is cut after start, so only this load is affected.
        network(false);
        IronSrcAdsHelper.loadInterstitialAd("x");
        ShadowLooper.idleMainLooper();
        assertEquals("IAdsIronSrc.onInterstitialAdLoadFailure('a');", lastScript());
        assertFalse(IronSrcAdsHelper.isInterstitialAdLoaded("x"));
        network(true);
        // At 1999 ms the retry has not yet run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(IronSrcAdsHelper.isInterstitialAdLoaded("x"));
        // One more millisecond reaches 2000 ms, so the retry runs on the restored network and
        // succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("IAdsIronSrc.onInterstitialAdLoadSucc('a');", lastScript());
        assertTrue(IronSrcAdsHelper.isInterstitialAdLoaded("x"));
    }
}
