/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). A real java.net.Socket; a background thread
 * connects and reads, and dispatches "OnConnect", "OnData" (argument "data", the bytes read),
 * "OnDisconnect" (the socket closed, by either side) and "OnError" (argument "message", the connect
 * failed) to its dispatcher on that thread.
 */
package sfs2x.client.core.sockets;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;

public class TCPSocketLayer {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final EventDispatcher dispatcher = new EventDispatcher();
    private volatile Socket socket;
    private volatile boolean connected;

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public void addEventListener(String type, IEventListener listener) {
        dispatcher.addEventListener(type, listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(final String host, final int port) {
        final Socket s = new Socket();
        socket = s;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    close(s);
                    fire("OnError", "message", e.toString());
                    return;
                }
                connected = true;
                fire("OnConnect", null, null);
                try {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        fire("OnData", "data", Arrays.copyOf(buf, n));
                    }
                } catch (IOException e) {
                    // closed here or by the peer: reported as OnDisconnect below
                }
                connected = false;
                close(s);
                fire("OnDisconnect", null, null);
            }
        }, "TCPSocketLayer " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public void write(byte[] data) throws IOException {
        Socket s = socket;
        if (s == null || !connected) {
            throw new IOException("Socket not connected");
        }
        synchronized (this) {
            s.getOutputStream().write(data);
            s.getOutputStream().flush();
        }
    }

    /**
     * Closes the socket; the reading thread then dispatches OnDisconnect (or OnError while it was
     * still connecting).
     */
    public void disconnect() {
        connected = false;
        Socket s = socket;
        if (s != null) {
            close(s);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void fire(String type, String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        if (key != null) {
            args.put(key, value);
        }
        dispatcher.dispatchEvent(new BaseEvent(type, args));
    }
}
