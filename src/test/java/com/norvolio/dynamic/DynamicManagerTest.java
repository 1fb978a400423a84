/*
 * Runs DynamicManager's public feature calls inside a started AppActivity and checks the IDynamic
 * scripts the game receives. It covers an install with progress followed by a later launch, and a
 * launch that installs a missing feature while unknown IDs leave no trace. It also covers installs
 * that end in failure after a declined confirmation or with no network.
 */
package com.norvolio.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.google.android.play.core.splitinstall.LocalSplitInstallManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Feature modules through DynamicManager's public calls, on the split-install stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicManagerTest {
    /**
     * DynamicManager is a singleton, so this one instance survives the activity rebuilt by
     * start().
     */
    private final DynamicManager dynamic = DynamicManager.getInstance();
    private AppActivity app;

    @Before
    public void start() {
        // Building AppActivity calls DynamicManager.onCreate with it; app is replaced each time
        // start runs.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** The IDynamic scripts the game received, in order. */
    private static List<String> game() {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("IDynamic."))
                .collect(Collectors.toList());
    }

    /**
     * Throws IndexOutOfBoundsException when no IDynamic script has arrived yet.
     */
    private static String lastToGame() {
        List<String> scripts = game();
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void installReportsProgressAndInstalledFeatureLaunches() {
        assertFalse(dynamic.isNewFeatureInstall("rummy"));
        dynamic.installNewFeature("rummy");
        ShadowLooper.idleMainLooper();
        assertTrue(dynamic.isNewFeatureDownloading());
        dynamic.launchNewFeature("texas"); // dropped: a download is running
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The 2097152-byte module arrives in four steps of 524288 bytes (524288, 1048576, 1572864,
        // then 2097152) before the finish with true, and texas never appears.
        assertEquals(Arrays.asList(
                "IDynamic.onFeatureInstallUpdate('rummy',524288,2097152)",
                "IDynamic.onFeatureInstallUpdate('rummy',1048576,2097152)",
                "IDynamic.onFeatureInstallUpdate('rummy',1572864,2097152)",
                "IDynamic.onFeatureInstallUpdate('rummy',2097152,2097152)",
                "IDynamic.onFeatureInstallFinish('rummy',true)"), game());
        // Rebuilding the activity replaces app, so the launch below starts from the new one.
        start(); // a new launch still finds the module installed
        assertTrue(dynamic.isNewFeatureInstall("rummy"));
        assertFalse(dynamic.isNewFeatureInstall("texas"));

        dynamic.launchNewFeature("rummy");
        // An installed feature is launched by starting FeatureDownSuccActivity for result from the
        // app activity.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(FeatureDownSuccActivity.class.getName(), started.intent.getComponent().getClassName());
        FeatureDownSuccActivity feature =
                Robolectric.buildActivity(FeatureDownSuccActivity.class, started.intent).setup().get();
        // It finishes in onCreate with RESULT_OK and no user step.
        assertTrue(feature.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feature).getResultCode());
        // The result is handed to app explicitly, and AppActivity.onActivityResult passes it to
        // DynamicManager.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // Only the feature ID travels with the launch finish.
        assertEquals("IDynamic.onFeatureLaunchFinish('rummy')", lastToGame());
    }

    @Test
    public void launchOfMissingFeatureInstallsItAndUnknownIdsAreIgnored() {
        dynamic.installNewFeature("poker");
        // Both calls on poker are ignored: no download starts and nothing reaches the game.
        dynamic.launchNewFeature("poker");
        assertFalse(dynamic.isNewFeatureInstall("poker"));
        // deluxe is not installed, so launching it starts an install instead.
        dynamic.launchNewFeature("deluxe");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("IDynamic.onFeatureInstallFinish('deluxe',true)", lastToGame());
        assertTrue(dynamic.isNewFeatureInstall("deluxe"));
        assertFalse(game().stream().anyMatch(msg -> msg.contains("poker")));
        // The launch that caused the install does not open the feature once it lands.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void declinedConfirmationAndOfflineInstallEndInFailure() {
        // Makes the next install ask the user to confirm through an activity result.
        LocalSplitInstallManager.requireConfirmationNextForTest();
        dynamic.installNewFeature("texas");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The store asks; the user declines, and Android hands the answer to the activity.
        ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
        // The confirmation is started for result with request code 101.
        assertEquals(101, asked.requestCode);
        shadowOf(app).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A declined confirmation gives one failure script and no progress updates.
        assertEquals(Arrays.asList("IDynamic.onFeatureInstallFinish('texas',false)"), game());
        assertFalse(dynamic.isNewFeatureDownloading());
        assertFalse(dynamic.isNewFeatureInstall("texas"));

        // With no active network, the next install fails without any progress.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dynamic.installNewFeature("private");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("IDynamic.onFeatureInstallFinish('private',false)", lastToGame());
        // A failed install leaves the feature reported as not installed.
        assertFalse(dynamic.isNewFeatureInstall("private"));
    }
}
