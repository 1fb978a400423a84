/*
 * Main Cocos2dx activity that wires the project's singletons to Android's life cycle. onCreate
 * initialises device helpers, notifications, three ad networks, feature modules, SmartFox, billing
 * and Facebook, then preloads a rewarded ad and starts the reminder service. Later callbacks
 * forward resume, pause, destroy and activity results to the managers that take them.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.norvolio.ads.admob.AdmobAdsManager;
import com.norvolio.ads.admob.AdmobProxy;
import com.norvolio.ads.facebook.FacebookAdsManager;
import com.norvolio.ads.ironsrc.IronSrcAdsManager;
import com.norvolio.dynamic.DynamicManager;
import com.norvolio.network.smartfox.SFSSDKManager;
import com.norvolio.notification.AERemindService;
import com.norvolio.notification.NtfctProxy;
import com.norvolio.pay.google.GooglePayManager;
import com.norvolio.social.facebook.FBSDKManager;
import com.norvolio.social.facebook.FBSDKTester;
import com.norvolio.utils.DeviceUtil;
import com.norvolio.utils.GamePlayServiceUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start: sets up every manager and hands the activity's life cycle on to them.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the Cocos2dx base is set up before any manager receives
        // this activity.
        super.onCreate(savedInstanceState);
        DeviceUtil.init(this);
        NtfctProxy.getInstance().onCreate(this);
        AdmobAdsManager.getInstance().onCreate(this);
        FacebookAdsManager.getInstance().onCreate(this);
        IronSrcAdsManager.getInstance().onCreate(this);
        DynamicManager.getInstance().onCreate(this);
        SFSSDKManager.getInstance().onCreate(this);
        GooglePayManager.getInstance().onCreate(this);
        FBSDKManager.getInstance().onCreate(this);
        FBSDKTester.onCreate(this);
        // This start-up preload is what lets IronSrcAdsHelper.isVideoAdLoaded report true right
        // after launch, and it is what fails when the device is offline at start.
        AdmobProxy.getInstance().loadRewardedAd();
        AERemindService.startService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdmobAdsManager.getInstance().onResume(this);
        FacebookAdsManager.getInstance().onResume(this);
        IronSrcAdsManager.getInstance().onResume(this);
        DynamicManager.getInstance().onResume();
        SFSSDKManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdmobAdsManager.getInstance().onPause(this);
        FacebookAdsManager.getInstance().onPause(this);
        IronSrcAdsManager.getInstance().onPause(this);
        DynamicManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // SmartFox, billing and Facebook get onDestroy before the base class's own teardown.
        SFSSDKManager.getInstance().onDestroy(this);
        GooglePayManager.getInstance().onDestroy();
        FBSDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three handlers. DynamicManager's results include the
        // FeatureDownSuccActivity launch and the install confirmation started with request code
        // 101.
        DynamicManager.getInstance().onActivityResult(requestCode, resultCode, data);
        FBSDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
        GamePlayServiceUtil.onActivityResult(requestCode, resultCode, data);
    }
}
