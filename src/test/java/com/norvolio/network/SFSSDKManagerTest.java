/*
 * Drives the shared SFSSDKManager against a GameServer started on port 0 for each test, whose real
 * port is read back with getPort. Tests see what the manager tells the game by reading log lines
 * under the "Cocos2dxJS" tag that begin with a script call such as "ISmartFox.onConnection(".
 * waitFor polls a condition while idling the main looper, so callbacks posted to the main thread
 * can run, and await builds on it. login is the usual start: connect, wait for success, set user
 * and zone "Hearts", send "Login", then wait for the room join. tearDown force-disconnects the
 * manager, then bob if one was made, then closes the server.
 */
package com.norvolio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvolio.network.smartfox.SFSSDKManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.LoginRequest;
import sfs2x.standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SFSSDKManagerTest {
    private GameServer server;
    private SmartFox bob;
    private SFSSDKManager sfs;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0, 30);
        Robolectric.buildActivity(AppActivity.class).setup();
        sfs = SFSSDKManager.getInstance();
        // Scripts logged while the activity was set up are cleared, so they cannot satisfy a later
        // find.
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        sfs.forceDisconnect();
        if (bob != null) {
            bob.disconnect();
        }
        server.close();
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s in all. Each round idles the main looper
     * so posted callbacks run. The final assert fails the test if the condition never came true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first matching message in log order, or null. Logs pile up until cleared, so an
     * older script with the same prefix wins over a newer one.
     */
    private static String find(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg;
            }
        }
        return null;
    }

    /** The script the game got that starts with prefix, waiting up to 5 s for it. */
    private static String await(String prefix) throws InterruptedException {
        waitFor(() -> find(prefix) != null);
        return find(prefix);
    }

    private void login(String user) throws Exception {
        sfs.connect("127.0.0.1", server.getPort());
        // Only a successful connection matches; a failed one reports "success":false and the wait
        // times out.
        await("ISmartFox.onConnection('{\"success\":true}');");
        sfs.setUserName(user);
        sfs.setZoneName("Hearts");
        // The login goes out as command "Login" with an empty extension name and no params.
        // Waiting for onRoomJoin rather than onLogin also confirms that the user was placed in a
        // room.
        sfs.sendMsg("", "Login", "", false);
        await("ISmartFox.onRoomJoin(");
    }

    /**
     * Writes the private lastHeartTime through reflection, so a test can act as if the last
     * heartbeat was some milliseconds ago without waiting.
     */
    private void setLastHeartTime(long time) throws Exception {
        Field f = SFSSDKManager.class.getDeclaredField("lastHeartTime");
        f.setAccessible(true);
        f.setLong(sfs, time);
    }

    @Test
    public void connectsAndLogsInToTheServer() throws Exception {
        login("alice");
        // Both awaits return at once, since the scripts from login are still in the log.
        assertTrue(await("ISmartFox.onLogin(").contains("\"name\":\"alice\""));
        assertTrue(await("ISmartFox.onRoomJoin(").contains("\"name\":\"Hearts\""));
        assertTrue(sfs.isConnected());
    }

    @Test
    public void loginPutsTheUserInARoomWithOthers() throws Exception {
        login("alice");
        // bob is kept in a field so tearDown disconnects him even when an assert fails partway.
        bob = new SmartFox(false);
        bob.connect("127.0.0.1", server.getPort());
        waitFor(() -> bob.isConnected());
        bob.send(new LoginRequest("bob", "", "Hearts"));
        assertTrue(await("ISmartFox.onUserEnterRoom(").contains("\"name\":\"bob\""));
        assertTrue(sfs.getCurSFSUser().contains("\"name\":\"alice\""));
        // A count of 2 is alice plus bob.
        assertTrue(sfs.getCurRoomJson().contains("\"userCount\":2"));
        String users = sfs.getCurRoomUserList();
        assertTrue(users, users.startsWith("[{") && users.contains("alice") && users.contains("bob"));

        bob.disconnect();
        assertTrue(await("ISmartFox.onUserExitRoom(").contains("\"name\":\"bob\""));
        assertFalse(sfs.getCurRoomUserList().contains("bob"));
    }

    @Test
    public void extensionMessageIsEchoed() throws Exception {
        login("alice");
        // Params that are not valid JSON are not sent; the manager only logs an encoder error
        // under its own tag.
        sfs.sendMsg("Game", "Play", "{bad json", false);
        assertNotNull(ShadowLog.getLogsForTag("SFSSDKManager").stream()
                .filter(l -> l.msg.equals("Encoder SmartFox Message Error")).findFirst().orElse(null));
        sfs.sendMsg("Game", "Play", "{\"card\":\"Q'S\"}", false);
        String got = await("ISmartFox.onExtensionResponse(");
        // cmd joins extension and command with a dot, "Game" and "Play" giving "Game.Play". The
        // quote in Q'S comes back escaped as \' in the script.
        assertTrue(got, got.contains("\"cmd\":\"Game.Play\"") && got.contains("\"params\":{\"card\":\"Q\\'S\"}"));
    }

    @Test
    public void heartbeatWithin10sIsSentAndLaterKillsTheConnection() throws Exception {
        login("alice");
        long before = System.currentTimeMillis();
        // 9000 ms is inside the 10 s window, so the heartbeat is sent and echoed, and
        // lastHeartTime moves to a time no earlier than before.
        setLastHeartTime(before - 9000);
        sfs.sendMsg("", "KeepConnection", "", false);
        assertTrue(await("ISmartFox.onExtensionResponse(").contains("KeepConnection"));
        Field f = SFSSDKManager.class.getDeclaredField("lastHeartTime");
        f.setAccessible(true);
        assertTrue(f.getLong(sfs) >= before);

        // The kill is a fault, not a disconnect: the client reconnects and resumes its session.
        setLastHeartTime(System.currentTimeMillis() - 11000);
        // Without this clear, the await below for onExtensionResponse would match the first echo
        // at once.
        ShadowLog.clear();
        sfs.sendMsg("", "KeepConnection", "", false);
        await("ISmartFox.onConnectionRetry('{}');");
        await("ISmartFox.onConnectionResume('{}');");
        assertTrue(sfs.isConnected());
        sfs.sendMsg("", "KeepConnection", "", false);
        assertTrue(await("ISmartFox.onExtensionResponse(").contains("KeepConnection"));
        // A resumed session must never tell the game that the connection was lost.
        assertNull(find("ISmartFox.onConnectionLost("));
    }

    @Test
    public void retryEndsInConnectionLostWhenTheServerIsGone() throws Exception {
        login("alice");
        // The sync at connect is fresh: the close gives the retry up to 25 s, and AESFSClient's
        // retry listener cuts that to 2.5 s from the sync, so the loss comes within await's 5 s.
        server.close();
        await("ISmartFox.onConnectionRetry(");
        // A loss after retries gives up reports the reason "unknown".
        assertTrue(await("ISmartFox.onConnectionLost(").contains("unknown"));
        assertFalse(sfs.isConnected());
    }

    @Test
    public void connectToAClosedPortFails() throws Exception {
        int port;
        // The socket is closed when the try block ends, leaving a port with no listener on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        sfs.connect("127.0.0.1", port);
        assertTrue(await("ISmartFox.onConnection(").contains("\"success\":false"));
        assertFalse(sfs.isConnected());
    }

    @Test
    public void disconnectForceDisconnectAndDisconnectForTour() throws Exception {
        login("alice");
        ShadowLog.clear();
        sfs.disconnect();
        assertFalse(sfs.isSFSInit());

        login("alice");
        ShadowLog.clear();
        sfs.disconnectForTour();
        assertFalse(sfs.isSFSInit());
        // disconnectForTour reports a "manual" loss, and it is the only script the game gets after
        // the clear.
        assertTrue(await("ISmartFox.onConnectionLost(").contains("manual"));
        assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxJS").size());

        sfs.connect("127.0.0.1", 1);
        await("ISmartFox.onConnection(");
        // Once this attempt has ended, disconnect leaves the client initialised, while
        // forceDisconnect tears it down.
        sfs.disconnect();
        assertTrue(sfs.isSFSInit());
        sfs.forceDisconnect();
        assertFalse(sfs.isSFSInit());
    }
}
