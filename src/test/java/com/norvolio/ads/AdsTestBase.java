/*
 * Base for the Robolectric ad tests. startApp builds and fully starts AppActivity, network toggles
 * the reported connection, and lastScripts reads back from ShadowLog the scripts handed to
 * Cocos2dxJavascriptJavaBridge.
 */
package com.norvolio.ads;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** What the ad tests share: the app's start, the device's network, the scripts the game got. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    /**
     * Holds the connection that was active when network was first called, so network(true) can
     * restore it after network(false) cleared it.
     */
    private NetworkInfo network;

    protected static void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    protected void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** The last n ad scripts (to IAds...) the game received, oldest first. */
    protected static List<String> lastScripts(int n) {
        // Only bridge-tag log entries starting with IAds count, so scripts to other JavaScript
        // objects are skipped.
        List<String> ads = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("IAds")).toList();
        // With fewer than n matching scripts, subList throws IndexOutOfBoundsException.
        return ads.subList(ads.size() - n, ads.size());
    }

    protected static String lastScript() {
        return lastScripts(1).get(0);
    }
}
