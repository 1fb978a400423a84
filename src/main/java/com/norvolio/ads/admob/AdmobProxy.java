/*
 * Loads and shows one interstitial and one rewarded ad at a time from fixed ad unit IDs and
 * reports the results to the game. Load and show calls run on the Android UI thread through
 * runOnUiThread. Every notification to the game is posted with runOnGLThread: interstitial events
 * as JavaScript strings through Cocos2dxJavascriptJavaBridge, and rewarded events through
 * IronSrcAdsHelper. A failed load schedules another attempt with a doubling delay, and a dismissed
 * or failed show clears the ad and starts the next load. Once loading starts, each kind therefore
 * requests a replacement after every failure or use. The held ad fields double as the readiness
 * answers the game queries.
 */
package com.norvolio.ads.admob;

import android.os.Handler;
import android.util.Log;

import com.norvolio.ads.ironsrc.IronSrcAdsHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdmobProxy {

    private String TAG = "AdmobProxy";

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static AdmobProxy getInstance() {
        if (instance == null) {
            instance = new AdmobProxy();
        }
        return instance;
    }
    private static AdmobProxy instance = null;
    /**
     * The current loaded interstitial, or null while none is ready. isInterstitialAdLoaded and
     * showInterstitialAd both test it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * True from a show on the UI thread until dismissal or a failed show.
     */
    private boolean interstitialShowing;
    /**
     * Count of consecutive failed interstitial loads. It drives the retry delay and is reset to
     * zero on a successful load.
     */
    private int intersRetryAttempt;
    /**
     * The same count for rewarded loads.
     */
    private int rewardedRetryAttempt;

    /**
     * The loaded rewarded ad. It is null until onAdLoaded and becomes null again after the ad is
     * dismissed or fails to show.
     */
    private RewardedAd rewardedAd;

    private boolean _bannerVisible;


    /**
     * Set when the user earns the reward during a show. It is read and reset on the GL thread when
     * the ad is dismissed, so each close reports whether that show paid out.
     */
    private boolean _hasReward;
    private AdView adView;

    public void init() {
    }
    /**
     * Runs the request on the UI thread. The result arrives in the callback below, which notifies
     * the game on the GL thread and, on failure, schedules the next try itself.
     */
    public void loadRewardedAd() {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(Cocos2dxActivity.getContext(), AdmobConstants.AD_UNIT_ID_REWAREDED,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d(TAG, loadAdError.toString());
                                // Cleared so that isRewardedAdLoaded returns false after a failed
                                // attempt.
                                rewardedAd = null;

                                ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // false tells the game this attempt failed; the retry
                                        // below follows without any further call from the game.
                                        IronSrcAdsHelper.onIronSrcVideoAdLoad(false);
                                    }
                                });

                                // retry
                                rewardedRetryAttempt++;
                                // 最大重载的 Time
                                int retryTime = (int) Math.pow(2, Math.min(6, rewardedRetryAttempt)) * 1000;
                                // The delay doubles with each consecutive failure and stops
                                // growing at the sixth. Attempt 1 waits 2^1 × 1000 = 2000 ms,
                                // attempt 3 waits 8000 ms, and attempt 6 or later waits 64000 ms.
                                // Handler() posts to the Looper of the thread running this
                                // callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                       // The retry goes through loadRewardedAd, which hops to the
                                       // UI thread again before requesting.
                                       loadRewardedAd();
                                    }
                                }, retryTime);
                            }

                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                // A success resets the backoff, so the next failure starts again
                                // at a 2000 ms wait.
                                rewardedRetryAttempt = 0;
                                rewardedAd = ad;
                                Log.d(TAG, "rewarded Ad loaded.");

                                ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reported after the ad is stored, so isRewardedAdLoaded
                                        // already returns true when the game handles this.
                                        IronSrcAdsHelper.onIronSrcVideoAdLoad(true);
                                    }
                                });

                                // Paid events are only logged.
                                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue adValue) {
                                        Log.i(TAG, "Rewarded on paid");
                                    }
                                });

                                // Attached to each loaded ad. Both the dismissal and the
                                // failed-show paths clear the ad, start the next load and send a
                                // close to the game.
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d(TAG, "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d(TAG, "Ad dismissed fullscreen content.");
                                        rewardedAd = null;
                                        // Preload the next rewarded ad.
                                        loadRewardedAd();
                                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The reward flag is read on the GL thread when this
                                                // runnable runs. Resetting it here leaves false for
                                                // the next show.
                                                IronSrcAdsHelper.onIronSrcVideoAdClose(_hasReward);
                                                _hasReward = false;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "Ad failed to show fullscreen content.");
                                        // As on the dismiss path, the next rewarded ad is preloaded.
                                        rewardedAd = null;
                                        loadRewardedAd();
                                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A failed show always reports no reward to the
                                                // game.
                                                IronSrcAdsHelper.onIronSrcVideoAdClose(false);
                                            }
                                        });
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
                            }
                        });
            }
        });

    }
    /**
     * When no ad is held, the game still receives a close with false. A show request that cannot
     * run therefore ends like an unrewarded view.
     */
    public void showRewardedVideo() {
        if(this.rewardedAd != null) {
            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.show((Cocos2dxActivity)Cocos2dxActivity.getContext(), new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            Log.d(TAG, "The user earned the reward.");
                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();
                            // Only this flag reaches the game, through the close notification at
                            // dismissal.
                            _hasReward = true;
                        }
                    });
                }
            });
        }
        else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    IronSrcAdsHelper.onIronSrcVideoAdClose(false);
                }
            });
        }
    }

    /**
     * True between a successful rewarded load and that ad's dismissal or failed show.
     */
    public boolean isRewardedAdLoaded() {
        return this.rewardedAd  != null;
    }

    /**
     * Same flow as loadRewardedAd, but for the interstitial unit. The game is told through the
     * script calls IAdsIronSrc.onInterstitialAdLoadSucc, onInterstitialAdLoadFailure and
     * onInterstitialAdClose, each passing 'a' as the position.
     */
    public void loadInterstitialAd() {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load an interstitial ad.
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(Cocos2dxActivity.getContext(), AdmobConstants.AD_UNIT_ID_INTERSTITIAL,
                        adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                intersRetryAttempt = 0;
                                mInterstitialAd = interstitialAd;
                                ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted after mInterstitialAd is set, so
                                        // isInterstitialAdLoaded returns true while the game
                                        // handles the success.
                                        Cocos2dxJavascriptJavaBridge.evalString("IAdsIronSrc.onInterstitialAdLoadSucc('a');");
                                    }
                                });
                                Log.i(TAG, "Interstitial Ad Loaded");
                                mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue adValue) {
                                        Log.i(TAG, "Interstitial on paid");
                                    }
                                });

                                mInterstitialAd.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdClicked() {
                                                // Called when a click is recorded for an ad.
                                                Log.d(TAG, "Ad was clicked.");
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when ad is dismissed.
                                                // Set the ad reference to null so you don't show the ad a second time.
                                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                                mInterstitialAd = null;
                                                // Cleared before the preload and the close script,
                                                // so the game sees the ad as no longer showing when
                                                // it handles the close.
                                                interstitialShowing = false;
                                                // 预加载下一个广告
                                                loadInterstitialAd();
                                                ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Cocos2dxJavascriptJavaBridge.evalString("IAdsIronSrc.onInterstitialAdClose('a');");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when ad fails to show.
                                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                                // Ends as a dismissal does: the showing flag is
                                                // cleared, the next ad preloaded and the game told.
                                                mInterstitialAd = null;
                                                onAdDismissedFullScreenContent();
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
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d(TAG, "Interstitial Ad load failed:" + loadAdError.toString());
                                // Cleared so that isInterstitialAdLoaded returns false while the
                                // retry waits.
                                mInterstitialAd = null;
                                ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString("IAdsIronSrc.onInterstitialAdLoadFailure('a');");
                                    }
                                });

                                // retry
                                intersRetryAttempt++;
                                // 最大重载的 Time
                                int retryTime = (int) Math.pow(2, Math.min(6, intersRetryAttempt)) * 1000;
                                // Same backoff as the rewarded path: 2000 ms after the first
                                // failure, doubling up to 64000 ms from the sixth failure on.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadInterstitialAd();
                                    }
                                }, retryTime);
                            }
                        });
            }
        });

    }
    /**
     * With no ad loaded this call only logs. Unlike showRewardedVideo, it sends no close
     * notification to the game.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd != null) {
            ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown from the UI thread, like the load.
                    mInterstitialAd.show((Cocos2dxActivity)Cocos2dxActivity.getContext());
                    // Set on the UI thread after show; it is cleared on dismissal or a failed show.
                    interstitialShowing = true;
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }
    /**
     * True from a successful load until dismissal, a failed show or a failed reload.
     */
    public boolean isInterstitialAdLoaded() {
        if(mInterstitialAd == null)
            return false;

        return true;
    }
    /**
     * The flag is set only when the runnable posted by showInterstitialAd runs, so right after
     * that call it can still read false.
     */
    public boolean isInterstitialAdShowing() {
        return interstitialShowing;
    }

}
