/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). A command with its params to the server's
 * extension: the room's extension when a room is given, the zone's otherwise.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.SFSRoom;

public class ExtensionRequest implements IRequest {
    private final ISFSObject message = new SFSObject();

    /**
     * SmartFox's own constructor also takes a useUDP flag.
     */
    public ExtensionRequest(String cmd, ISFSObject params, SFSRoom room) {
        message.putUtfString("c", "ext");
        message.putUtfString("cmd", cmd);
        message.putSFSObject("params", params != null ? params : new SFSObject());
        message.putInt("room", room != null ? room.getId() : -1);
    }

    public ISFSObject getMessage() {
        return message;
    }
}
