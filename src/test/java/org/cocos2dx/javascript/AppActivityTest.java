package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvolio.network.smartfox.SFSSDKManager;
import com.norvolio.notification.AERemindService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host: a launch of AppActivity through create, resume, pause and destroy,
 * printing the scripts the game receives. `mvn -B test -Dtest=AppActivityTest` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchSetsUpTheManagersAndEndsCleanly() throws IOException {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs work posted during start-up before the checks below.
        ShadowLooper.idleMainLooper();

        // The rewarded video preload reached the game through the engine's native side.
        assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .anyMatch(log -> log.msg.equals("IAdsIronSrc.onIronSrcVideoAdLoad(true);")));
        // The reminder service was started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AERemindService.class.getName(), service.getComponent().getClassName());

        // A client made by a connect attempt is torn down when the activity is destroyed.
        SFSSDKManager.getInstance().connect("127.0.0.1", closedPort());
        assertTrue(SFSSDKManager.getInstance().isSFSInit());
        app.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // Destroying the activity removes the client made by the failed connect.
        assertFalse(SFSSDKManager.getInstance().isSFSInit());
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            // Printed so the scripts the game received can be read in the test output.
            System.out.println("game <- " + log.msg);
        }
    }

    private static int closedPort() throws IOException {
        // Binds on loopback only and closes the socket at once, so the returned port has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
