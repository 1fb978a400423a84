/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). Turns the bytes read into messages: one JSON
 * object a line, each dispatched as a "message" BitSwarmEvent on the engine's dispatcher.
 */
package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.util.ByteArray;

public class IoHandler {
    private final BitSwarmClient bitSwarm;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    IoHandler(BitSwarmClient bitSwarm) {
        this.bitSwarm = bitSwarm;
    }

    /**
     * A line that is not a JSON object throws SFSException; the rest of the bytes stay pending.
     */
    public synchronized void onDataRead(ByteArray data) throws SFSException {
        for (byte b : data.getBytes()) {
            if (b != '\n') {
                pending.write(b);
                continue;
            }
            String line = new String(pending.toByteArray(), StandardCharsets.UTF_8).trim();
            pending.reset();
            if (line.isEmpty()) {
                continue;
            }
            ISFSObject message;
            try {
                message = SFSObject.newFromJsonData(line);
            } catch (IllegalArgumentException e) {
                throw new SFSException("Bad message: " + line, e);
            }
            Map<String, Object> args = new HashMap<>();
            args.put("message", message);
            bitSwarm.getDispatcher().dispatchEvent(new BitSwarmEvent("message", args));
        }
    }
}
