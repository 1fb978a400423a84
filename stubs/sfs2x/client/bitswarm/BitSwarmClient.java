/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). The socket engine under SmartFox: it listens
 * to its TCPSocketLayer with its private onSocketConnect/onSocketClose/onSocketError and its
 * IoHandler, writes messages as JSON lines, and dispatches BitSwarmEvents to its own dispatcher. It
 * keeps the reconnection seconds it is given but does not reconnect by itself.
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
    private final TCPSocketLayer socket = new TCPSocketLayer();
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final IoHandler ioHandler = new IoHandler(this);
    private volatile int reconnectionSeconds = 0;
    private volatile boolean manualDisconnect = false;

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
        manualDisconnect = false;
        socket.connect(host, port);
    }

    public void send(ISFSObject message) throws IOException {
        socket.write((message.toJson() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The "disconnect" event that follows has reason "manual".
     */
    public void disconnect() {
        manualDisconnect = true;
        socket.disconnect();
    }

    /**
     * Drops the socket as a network fault would: the "disconnect" event has reason "unknown".
     */
    public void killConnection() {
        socket.disconnect();
    }

    private void onSocketConnect() {
        dispatch("connect", null, null);
    }

    private void onSocketClose() {
        dispatch("disconnect", "reason", manualDisconnect ? "manual" : "unknown");
    }

    private void onSocketError(String message) {
        dispatch("ioError", "message", message);
    }

    private void dispatch(String type, String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        if (key != null) {
            args.put(key, value);
        }
        dispatcher.dispatchEvent(new BitSwarmEvent(type, args));
    }
}
