/*
 * Checks DeviceUtil's static helpers against a running AppActivity. setUp writes ANDROID_ID
 * "first-id" before the activity is built, so the first id read sees it. Effects are observed
 * through shadows: started activities, the vibrator, connectivity networks, the default display
 * and the package manager.
 */
package com.norvolio.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    AppActivity activity;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Replaces all networks with one WiFi and one mobile entry in the given states. It then
     * broadcasts CONNECTIVITY_ACTION and idles so the app can react before the type is read.
     * Results: (true,false) "WiFi", (false,true) "Cellular", (true,true) "WiFi", (false,false)
     * "Offline".
     */
    String connectivity(boolean wifi, boolean mobile) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        cm.addNetwork(ShadowNetwork.newInstance(1), network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
        cm.addNetwork(ShadowNetwork.newInstance(2), network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        return DeviceUtil.getNetworkType();
    }

    static NetworkInfo network(int type, String name, boolean connected) {
        // Subtype 0 and available true; only the connected flag differs between calls.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name); // the shadow leaves getTypeName() null
        return info;
    }

    /**
     * Takes the next started activity off the shadow's queue, or null when there is none.
     */
    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void staticsAnswerOnTheRunningApp() throws Exception {
        assertEquals("first-id", DeviceUtil.getOpenUDID());
        assertFalse(DeviceUtil.getmOpenUDID().isEmpty());
        assertTrue(DeviceUtil.getDeviceModel().contains(android.os.Build.MODEL + " 35-"));
        assertEquals(false, new JSONObject(DeviceUtil.getDeviceDetail()).getBoolean("sensor_light"));
        assertEquals("US", DeviceUtil.getCountryZipCode());
        assertEquals("1.0.0", DeviceUtil.getAppVersion());
        assertEquals("WiFi", connectivity(true, false));
        assertTrue(DeviceUtil.hasNetwork());
        assertTrue(DeviceUtil.areNotificationsEnabled());
        assertTrue(DeviceUtil.isSimulator());

        DeviceUtil.goToNotificationSetting();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        DeviceUtil.openMarket();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextActivity().getDataString());
        // "Good game #1[%@]now" becomes "Good+game+%231 now": spaces turn to '+', '#' to %23, and
        // "[%@]" to one space. An empty image path sends text only.
        DeviceUtil.sendWhatsAppMessage("Good game #1[%@]now", "");
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Good+game+%231 now", share.getStringExtra(Intent.EXTRA_TEXT));

        DeviceUtil.vibrate(120);
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        DeviceUtil.firstSceneLoaded();
        // firstSceneLoaded shows up as this call logged under the "Cocos2dxActivity" tag.
        assertEquals("setFirstSceneLoaded(true)", ShadowLog.getLogsForTag("Cocos2dxActivity").get(0).msg);
    }

    @Test
    public void networkTypeFollowsConnectivityBroadcasts() {
        assertEquals("Cellular", connectivity(false, true));
        assertEquals("WiFi", connectivity(true, true));
        assertEquals("Offline", connectivity(false, false));
        assertFalse(DeviceUtil.hasNetwork());
    }

    @Test
    public void udidIsKeptAfterTheFirstRead() {
        assertEquals("first-id", DeviceUtil.getOpenUDID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "second-id");
        // The first value read is kept, so a later change to ANDROID_ID is not seen.
        assertEquals("first-id", DeviceUtil.getOpenUDID());
    }

    @Test
    public void keyboardShareAfterSmallerVisibleFrame() {
        View decor = activity.getWindow().getDecorView();
        Rect full = new Rect();
        decor.getWindowVisibleDisplayFrame(full);
        // The display is cut to 3/5 of the visible frame, so the keyboard's share is 1 - 3/5 =
        // 0.4. For a frame of 1000 px the height becomes 600.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full.height() * 3 / 5);
        decor.requestLayout(); // the next traversal dispatches onGlobalLayout
        ShadowLooper.idleMainLooper();
        assertEquals(0.4f, DeviceUtil.getSoftKeyboardHeightPercent(), 0.01f);
    }

    @Test
    public void storePageUsesPlayAppOrFallsBackToWeb() throws Exception {
        // With no Play app installed, the market URI is rewritten to the web store URL with the
        // same id.
        DeviceUtil.openStorePage("market://details?id=com.other.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", nextActivity().getDataString());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Once com.android.vending is installed, the market URI opens in that package unchanged.
        shadowOf(app.getPackageManager()).installPackage(play);
        DeviceUtil.openStorePage("market://details?id=com.other.game");
        Intent intent = nextActivity();
        assertEquals("market://details?id=com.other.game", intent.getDataString());
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
        // A non-market URL is opened as given.
        DeviceUtil.openStorePage("https://example.org/page");
        assertEquals("https://example.org/page", nextActivity().getDataString());
    }

    @Test
    public void shareSendsACopyOfTheImageAsContentOrNothingWhenItIsMissing() throws Exception {
        DeviceUtil.sendWhatsAppMessage("hi", "/no/such/shot.png");
        // A missing image starts no share at all.
        assertNull(nextActivity());

        File shot = new File(app.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        DeviceUtil.sendWhatsAppMessage("hi", shot.getPath());
        Intent share = nextActivity();
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + app.getPackageName() + ".fileprovider", image.getScheme() + "://" + image.getAuthority());
        assertEquals("image/png", share.getType());
        // The image is shared as a content URI of the app's ".fileprovider" authority, pointing at
        // a copy in the cache directory named by the URI's last segment.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(app.getCacheDir(), image.getLastPathSegment()).toPath()));
    }
}
