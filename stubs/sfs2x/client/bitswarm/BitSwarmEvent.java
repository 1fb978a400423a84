/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). Events of the socket engine: "connect" (argument
 * "isReconnection"), "reconnectionTry", "disconnect" (argument "reason"), "ioError" and "dataError"
 * (argument "message"), "message" (argument "message", the ISFSObject read).
 */
package sfs2x.client.bitswarm;

import java.util.Map;

import sfs2x.client.core.BaseEvent;

public class BitSwarmEvent extends BaseEvent {
    public BitSwarmEvent(String type) {
        super(type);
    }

    public BitSwarmEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
