/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). The client: connects through its BitSwarmClient
 * (a real TCP socket, one JSON message a line, see sfs2x.standin.GameServer), sends requests, keeps
 * the logged-in user and joined rooms, and dispatches SFSEvents ("connection" with "success",
 * "connectionRetry", "connectionResume", "connectionLost" with "reason", "login" with "user",
 * "loginError" with "errorMessage", "roomJoin" with "room", "userEnterRoom"/"userExitRoom" with
 * "user" and "room", "extensionResponse" with "cmd" and "params") to its listeners on the socket's
 * thread. While the engine reconnects (see BitSwarmClient) the user and rooms are kept; once the
 * socket is back, the client asks the server to resume the session it logged in with (the token of
 * the login): "connectionResume" on the server's yes, "connectionLost" (reason "unknown") on its no.
 * disconnect() tells the server before it closes. There is no BlueBox (HTTP tunnel).
 */
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.bitswarm.BitSwarmClient;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.IRequest;

public class SmartFox {
    private final boolean debug;
    private final BitSwarmClient bitSwarm = new BitSwarmClient();
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final Map<Integer, SFSRoom> rooms = new ConcurrentHashMap<>();
    private volatile boolean connecting = false;
    private volatile User mySelf = null;
    /** The session the server gave at login, to resume after a reconnection. */
    private volatile String token = null;

    public SmartFox(boolean debug) {
        this.debug = debug;
        bitSwarm.addEventListener("connect", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                if (Boolean.TRUE.equals(evt.getArguments().get("isReconnection"))) {
                    resume();
                    return;
                }
                connecting = false;
                fire(SFSEvent.CONNECTION, "success", true, null, null);
            }
        });
        bitSwarm.addEventListener("reconnectionTry", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                fire(SFSEvent.CONNECTION_RETRY, null, null, null, null);
            }
        });
        bitSwarm.addEventListener("ioError", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                connecting = false;
                fire(SFSEvent.CONNECTION, "success", false, "errorMessage", evt.getArguments().get("message"));
            }
        });
        bitSwarm.addEventListener("disconnect", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                mySelf = null;
                token = null;
                rooms.clear();
                fire(SFSEvent.CONNECTION_LOST, "reason", evt.getArguments().get("reason"), null, null);
            }
        });
        bitSwarm.addEventListener("dataError", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                log("data error: " + evt.getArguments().get("message"));
            }
        });
        bitSwarm.addEventListener("message", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                handle((ISFSObject) evt.getArguments().get("message"));
            }
        });
    }

    public void setUseBlueBox(boolean useBlueBox) {
        // no BlueBox here: always the socket
    }

    public BitSwarmClient getSocketEngine() {
        return bitSwarm;
    }

    /**
     * Ignored while connecting or connected; the result arrives as a "connection" event.
     */
    public void connect(String host, int port) {
        if (connecting || isConnected()) {
            log("connect ignored: already connecting or connected");
            return;
        }
        connecting = true;
        bitSwarm.connect(host, port);
    }

    public void addEventListener(String type, IEventListener listener) {
        dispatcher.addEventListener(type, listener);
    }

    public void removeAllEventListeners() {
        dispatcher.removeAll();
    }

    /**
     * A request while not connected, or one the socket fails to write, is logged and dropped.
     */
    public void send(IRequest request) {
        send(request.getMessage());
    }

    public User getMySelf() {
        return mySelf;
    }

    public boolean isConnected() {
        return bitSwarm.isConnected();
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Tells the server, then closes the connection; the listeners get "connectionLost" with reason
     * "manual".
     */
    public void disconnect() {
        bitSwarm.closing("manual");
        if (isConnected()) {
            send(message("disconnect"));
        }
        bitSwarm.disconnect();
    }

    /**
     * Drops the socket as a network fault would; the engine may reconnect (see BitSwarmClient).
     */
    public void killConnection() {
        bitSwarm.killConnection();
    }

    private void handle(ISFSObject msg) {
        String c = String.valueOf(msg.getUtfString("c"));
        if (c.equals("login")) {
            token = msg.getUtfString("token");
            mySelf = user(msg.getSFSObject("user"));
            // There is no "data" argument, which SmartFox's login event also carries.
            fire(SFSEvent.LOGIN, "user", mySelf, null, null);
        } else if (c.equals("loginError")) {
            // Only errorMessage is given; SmartFox's loginError also carries errorCode.
            fire(SFSEvent.LOGIN_ERROR, "errorMessage", msg.getUtfString("message"), null, null);
        } else if (c.equals("roomJoin")) {
            ISFSObject r = msg.getSFSObject("room");
            SFSRoom room = new SFSRoom(r.getInt("id"), r.getUtfString("name"));
            ISFSArray users = r.getSFSArray("users");
            for (int i = 0; i < users.size(); i++) {
                User user = user(users.getSFSObject(i));
                room.addUser(mySelf != null && mySelf.getId() == user.getId() ? mySelf : user);
            }
            rooms.put(room.getId(), room);
            fire(SFSEvent.ROOM_JOIN, "room", room, null, null);
        } else if (c.equals("userEnterRoom") || c.equals("userExitRoom")) {
            SFSRoom room = rooms.get(msg.getInt("room"));
            User user = user(msg.getSFSObject("user"));
            if (room == null) {
                log(c + " for an unknown room");
                return;
            }
            if (c.equals("userEnterRoom")) {
                room.addUser(user);
            } else {
                room.removeUser(user.getId());
            }
            fire(c, "user", user, "room", room);
        } else if (c.equals("resume")) {
            fire(SFSEvent.CONNECTION_RESUME, null, null, null, null);
        } else if (c.equals("resumeError")) {
            bitSwarm.disconnect("unknown");
        } else if (c.equals("ext")) {
            fire(SFSEvent.EXTENSION_RESPONSE, "cmd", msg.getUtfString("cmd"), "params", msg.getSFSObject("params"));
        } else {
            log("unknown message: " + msg.toJson());
        }
    }

    /**
     * Asks the server for the session of the login; with no login there is none to resume.
     */
    private void resume() {
        if (token == null) {
            bitSwarm.disconnect("unknown");
            return;
        }
        ISFSObject msg = message("resume");
        msg.putUtfString("token", token);
        send(msg);
    }

    private void send(ISFSObject msg) {
        try {
            bitSwarm.send(msg);
        } catch (IOException e) {
            log("send failed: " + e);
        }
    }

    private static ISFSObject message(String c) {
        ISFSObject msg = new SFSObject();
        msg.putUtfString("c", c);
        return msg;
    }

    private static User user(ISFSObject u) {
        return new SFSUser(u.getInt("id"), u.getUtfString("name"));
    }

    private void fire(String type, String key1, Object value1, String key2, Object value2) {
        Map<String, Object> args = new HashMap<>();
        if (key1 != null) {
            args.put(key1, value1);
        }
        if (key2 != null) {
            args.put(key2, value2);
        }
        log("event " + type + " " + args);
        dispatcher.dispatchEvent(new SFSEvent(type, args));
    }

    private void log(String text) {
        if (debug) {
            System.out.println("SmartFox: " + text);
        }
    }
}
