package com.norvolio.network.smartfox;

import com.norvolio.utils.LogUtil;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import sfs2x.client.entities.SFSRoom;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * Builds the request sendMsg sends. The command "Login" (any case) gives a LoginRequest from the
 * user and zone names set here (empty password). Any other command gives an ExtensionRequest named
 * "extension_id.cmdId" (just cmdId when extension_id is empty) to the current room's extension, or
 * the zone's while there is no room. Its params are the data, a JSON object text (empty data: no
 * params); with zip, the data's UTF-8 bytes deflated (java.util.zip) into the byte array "data".
 * Null when no request can be built: a login without user or zone name, data that is not a JSON
 * object.
 */
public class SFSEncoder {
    private final String TAG = "SFSEncoder";

    private String userName = null;
    private String zoneName = null;
    private SFSRoom curRoom = null;

    public IRequest encode(String extension_id, String cmdId, String data, boolean zip) {
        // No request can be built without a command.
        if (cmdId == null) {
            return null;
        }
        // Login is matched in any case and ignores extension_id, data and zip.
        if (cmdId.equalsIgnoreCase("Login")) {
            if (this.userName == null || this.zoneName == null) {
                LogUtil.e(TAG, "Login needs the user and zone names");
                return null;
            }
            // The password is empty, so the login rests on the user and zone names alone.
            return new LoginRequest(this.userName, "", this.zoneName);
        }
        ISFSObject params = new SFSObject();
        // With zip the data is never parsed as JSON. Null data deflates as empty text, so "data"
        // is always present.
        if (zip) {
            params.putByteArray("data", deflate(data == null ? "" : data));
        } else if (data != null && !data.isEmpty()) {
            try {
                // This replaces the empty params. Only IllegalArgumentException is caught, and it
                // makes encode return null.
                params = SFSObject.newFromJsonData(data);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "Data is not a JSON object: " + data);
                return null;
            }
        }
        // For example, extension_id "Game" and cmdId "Play" give "Game.Play". SFSListener's
        // KeepConnection check looks at the part after the last '.'.
        String cmd = (extension_id == null || extension_id.isEmpty()) ? cmdId : extension_id + "." + cmdId;
        // With a null curRoom the request goes to the zone's extension.
        return new ExtensionRequest(cmd, params, this.curRoom);
    }

    private static byte[] deflate(String text) {
        // The default level and zlib format, so the receiver needs a matching inflater.
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // deflate may fill buf many times. The loop ends once all the input given before finish()
        // has been written.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // end() frees the native zlib memory at once instead of waiting for collection.
        deflater.end();
        return out.toByteArray();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * The room set when encode runs decides where later extension requests go.
     */
    public void setCurRoom(SFSRoom room) {
        this.curRoom = room;
    }
}
