/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). The socket engine under SmartFox: it listens
 * to its TCPSocketLayer with its private onSocketConnect/onSocketClose/onSocketError and its
 * IoHandler, writes messages as JSON lines, and dispatches BitSwarmEvents to its own dispatcher.
 * When the socket closes without the client asking and the reconnection seconds are above 0, it
 * dispatches "reconnectionTry" and connects to the same host and port again, every RETRY_MILLIS,
 * until the reconnection seconds that stand after that event have passed; the "connect" that
 * follows has "isReconnection" true, and a retry that runs out ends in "disconnect" with reason
 * "unknown".
 */
package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.sockets.TCPSocketLayer;
import sfs2x.client.util.ByteArray;

public class BitSwarmClient {
    private static final long RETRY_MILLIS = 250;

    private final TCPSocketLayer socket = new TCPSocketLayer();
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final IoHandler ioHandler = new IoHandler(this);
    private volatile int reconnectionSeconds = 0;
    /** Set when the client asks to close: the "disconnect" event's reason, and no retry. */
    private volatile String closeReason = null;
    private volatile String host;
    private volatile int port;
    /** While reconnecting, when the retries stop; 0 otherwise. */
    private volatile long retryUntil = 0;

    public BitSwarmClient() {
        socket.addEventListener("OnConnect", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                onSocketConnect();
            }
        });
        socket.addEventListener("OnDisconnect", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                onSocketClose();
            }
        });
        socket.addEventListener("OnData", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) throws SFSException {
                ioHandler.onDataRead(new ByteArray((byte[]) evt.getArguments().get("data")));
            }
        });
        socket.addEventListener("OnError", new IEventListener() {
            @Override
            public void dispatch(BaseEvent evt) {
                onSocketError((String) evt.getArguments().get("message"));
            }
        });
    }

    public TCPSocketLayer getSocket() {
        return socket;
    }

    public IoHandler getIoHandler() {
        return ioHandler;
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public void addEventListener(String type, IEventListener listener) {
        dispatcher.addEventListener(type, listener);
    }

    public int getReconnectionSeconds() {
        return reconnectionSeconds;
    }

    public void setReconnectionSeconds(int seconds) {
        reconnectionSeconds = seconds;
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public void connect(String host, int port) {
        closeReason = null;
        retryUntil = 0;
        this.host = host;
        this.port = port;
        socket.connect(host, port);
    }

    /**
     * This writes one JSON text line, while SmartFox's own engine sends binary-encoded packets
     * with a header and a length.
     */
    public void send(ISFSObject message) throws IOException {
        socket.write((message.toJson() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The "disconnect" event that follows has reason "manual".
     */
    public void disconnect() {
        disconnect("manual");
    }

    /**
     * Closes without a retry; the "disconnect" event that follows has the reason.
     */
    public void disconnect(String reason) {
        closing(reason);
        socket.disconnect();
    }

    /**
     * Marks the coming close as asked for, with the reason its "disconnect" event will have, so a
     * peer that closes first brings no retry.
     */
    public void closing(String reason) {
        closeReason = reason;
    }

    /**
     * Drops the socket as a network fault would: the "disconnect" event has reason "unknown".
     */
    public void killConnection() {
        socket.disconnect();
    }

    private void onSocketConnect() {
        boolean reconnection = retryUntil > 0;
        retryUntil = 0;
        dispatch("connect", "isReconnection", reconnection);
    }

    private void onSocketClose() {
        if (closeReason == null && reconnectionSeconds > 0) {
            dispatch("reconnectionTry", null, null);
            retryUntil = System.currentTimeMillis() + reconnectionSeconds * 1000L;
            socket.connect(host, port);
            return;
        }
        dispatch("disconnect", "reason", closeReason != null ? closeReason : "unknown");
    }

    /**
     * While reconnecting, a failed attempt waits RETRY_MILLIS on its own thread, which ends after
     * this, and tries again while time is left.
     */
    private void onSocketError(String message) {
        if (retryUntil == 0) {
            dispatch("ioError", "message", message);
            return;
        }
        if (closeReason == null && System.currentTimeMillis() + RETRY_MILLIS < retryUntil) {
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (closeReason == null) {
                socket.connect(host, port);
                return;
            }
        }
        retryUntil = 0;
        dispatch("disconnect", "reason", closeReason != null ? closeReason : "unknown");
    }

    private void dispatch(String type, String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        if (key != null) {
            args.put(key, value);
        }
        dispatcher.dispatchEvent(new BitSwarmEvent(type, args));
    }
}
