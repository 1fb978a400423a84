/*
 * Plain stand-in for the game's SmartFox server (a game's server: not rebuilt here). It speaks the
 * wire format of the client replacement in stubs/sfs2x/client: one JSON object a line over TCP on
 * 127.0.0.1. A login ({"c":"login","user","pass","zone"}) is answered with the user (an id and the
 * name) and a session token, and the user is put in the zone's one room (id and name of the zone):
 * "roomJoin" with the room and its users to the user, "userEnterRoom" to the others there,
 * "userExitRoom" to them when the user leaves. A user leaves at once on a manual disconnect
 * ({"c":"disconnect"}); a logged-in connection that drops is kept, user and room, for the
 * reconnection window, and a resume ({"c":"resume","token"}) within it re-attaches the new
 * connection to it ("resume"; "resumeError" for an unknown token); once the window runs out the
 * user leaves. Each extension request ({"c":"ext","cmd","params","room"}) of a logged-in user is
 * echoed back to its sender with the same cmd and params; one before a login is only logged.
 * By hand (org.json comes from the android-all jar), with the port and the window in seconds:
 * mvn -B -q compile && java -cp target/classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar sfs2x.standin.GameServer 9933 30
 */
package sfs2x.standin;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer implements Closeable {
    private final ServerSocket server;
    private final Thread acceptor;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** zone name -> room; each room's id and its users. */
    private final Map<String, Room> rooms = new HashMap<>();
    /** token -> the session that logged in with it; a dropped one stays for the window. */
    private final Map<String, Session> byToken = new HashMap<>();
    private final long reconnectionMillis;
    private final Timer windows = new Timer("GameServer reconnection", true);
    private int nextId = 1;

    private static class Room {
        int id;
        String name;
        final List<Session> users = new ArrayList<>();
    }

    /**
     * Listens on 127.0.0.1 at the port (0: a free one, see getPort) on a daemon thread; a dropped
     * session can be resumed for reconnectionSeconds.
     */
    public static GameServer start(int port, int reconnectionSeconds) throws IOException {
        return new GameServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), reconnectionSeconds);
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9933,
                args.length > 1 ? Integer.parseInt(args[1]) : 30);
        System.out.println("SmartFox server stand-in on 127.0.0.1:" + server.getPort());
        server.acceptor.join();
    }

    private GameServer(ServerSocket server, int reconnectionSeconds) {
        this.server = server;
        this.reconnectionMillis = reconnectionSeconds * 1000L;
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Session session = new Session(GameServer.this.server.accept());
                        sessions.add(session);
                        session.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "GameServer accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            windows.cancel(); // after any window that a session dropping now schedules
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    private synchronized int newId() {
        return nextId++;
    }

    private class Session extends Thread {
        private final Socket socket;
        private int id;
        private String name;
        private String token;
        private Room room;
        private boolean manual;

        Session(Socket socket) {
            super("GameServer session");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handle(SFSObject.newFromJsonData(line));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // closed, or a line that is not a JSON object: the connection ends
            }
            close();
            sessions.remove(this);
            dropped();
        }

        /**
         * The connection has closed: a logged-in user that did not disconnect is kept for the
         * window, unless the server is closing; a resumed one lives on in its new session.
         */
        private void dropped() {
            synchronized (GameServer.this) {
                if (!manual && !server.isClosed() && byToken.get(token) == this) {
                    windows.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            leave();
                        }
                    }, reconnectionMillis);
                    return;
                }
            }
            leave();
        }

        /**
         * The user leaves, unless it never logged in or lives on in a resumed session.
         */
        private void leave() {
            synchronized (GameServer.this) {
                if (byToken.get(token) != this) {
                    return;
                }
                byToken.remove(token);
            }
            leaveRoom();
        }

        private void handle(ISFSObject msg) {
            String c = String.valueOf(msg.getUtfString("c"));
            if (c.equals("login")) {
                String user = msg.getUtfString("user");
                String zone = msg.getUtfString("zone");
                if (id != 0 || user == null || user.isEmpty() || zone == null || zone.isEmpty()) {
                    ISFSObject reply = message("loginError");
                    reply.putUtfString("message", "A login needs a user and a zone, once");
                    send(reply);
                    return;
                }
                id = newId();
                name = user;
                token = UUID.randomUUID().toString();
                ISFSObject reply = message("login");
                reply.putSFSObject("user", toObject());
                reply.putUtfString("token", token);
                send(reply);
                joinRoom(zone);
            } else if (c.equals("resume")) {
                resume(msg.getUtfString("token"));
            } else if (c.equals("disconnect")) {
                manual = true;
                close();
            } else if (id == 0) {
                System.out.println("GameServer: " + c + " " + msg.getUtfString("cmd") + " before a login, dropped");
            } else if (c.equals("ext")) {
                ISFSObject reply = message("ext");
                reply.putUtfString("cmd", msg.getUtfString("cmd"));
                reply.putSFSObject("params", msg.getSFSObject("params"));
                send(reply);
            }
        }

        /**
         * Takes over the user and room of the session that logged in with the token; that
         * session's connection, if it is still open, is closed.
         */
        private void resume(String oldToken) {
            Session old;
            synchronized (GameServer.this) {
                old = id == 0 ? byToken.get(oldToken) : null;
                if (old != null) {
                    id = old.id;
                    name = old.name;
                    token = old.token;
                    room = old.room;
                    room.users.set(room.users.indexOf(old), this);
                    byToken.put(token, this);
                }
            }
            if (old == null) {
                send(message("resumeError"));
                return;
            }
            old.close();
            send(message("resume"));
        }

        private void joinRoom(String zone) {
            List<Session> others;
            synchronized (GameServer.this) {
                room = rooms.get(zone);
                if (room == null) {
                    room = new Room();
                    room.id = nextId++;
                    room.name = zone;
                    rooms.put(zone, room);
                }
                others = new ArrayList<>(room.users);
                room.users.add(this);
                byToken.put(token, this);
            }
            ISFSObject r = new SFSObject();
            r.putInt("id", room.id);
            r.putUtfString("name", room.name);
            SFSArray users = new SFSArray();
            for (Session s : others) {
                users.addSFSObject(s.toObject());
            }
            users.addSFSObject(toObject());
            r.putSFSArray("users", users);
            ISFSObject join = message("roomJoin");
            join.putSFSObject("room", r);
            send(join);
            tellOthers("userEnterRoom", others);
        }

        private void leaveRoom() {
            List<Session> others;
            synchronized (GameServer.this) {
                if (room == null) {
                    return;
                }
                room.users.remove(this);
                others = new ArrayList<>(room.users);
            }
            tellOthers("userExitRoom", others);
        }

        private void tellOthers(String c, List<Session> others) {
            ISFSObject note = message(c);
            note.putInt("room", room.id);
            note.putSFSObject("user", toObject());
            for (Session s : others) {
                s.send(note);
            }
        }

        private ISFSObject message(String c) {
            ISFSObject msg = new SFSObject();
            msg.putUtfString("c", c);
            return msg;
        }

        private ISFSObject toObject() {
            ISFSObject user = new SFSObject();
            user.putInt("id", id);
            user.putUtfString("name", name);
            return user;
        }

        private synchronized void send(ISFSObject msg) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((msg.toJson() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // the reader sees the closed socket and cleans up
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
