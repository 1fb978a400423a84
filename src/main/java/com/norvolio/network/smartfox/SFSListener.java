package com.norvolio.network.smartfox;

import com.norvolio.ads.ironsrc.IronSrcAdsHelper;
import com.norvolio.utils.EncodeUtil;
import com.norvolio.utils.LogUtil;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;

/**
 * Hands every SmartFox event to the game as ISmartFox.on<Type>('<arguments as JSON>') on the GL
 * thread, e.g. ISmartFox.onExtensionResponse('{"cmd":"Game.Play","params":{...}}'). The arguments
 * are turned into JSON on the socket thread, when the event happens. On the GL thread, before the
 * game hears it, roomJoin sets SFSSDKManager's current room, and a successful connection, a resumed
 * one or a KeepConnection reply (the command, or its part after the last '.', in any case) refreshes the
 * heartbeat time.
 */
public class SFSListener implements IEventListener {
    private final String TAG = "SFSListener";

    private Cocos2dxActivity activity;

    public SFSListener(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatch(BaseEvent evt) throws SFSException {
        // The type and arguments are read on the socket thread while the event is current.
        final String type = evt.getType();
        final Map<String, Object> args = evt.getArguments();
        // Converting here fixes the values as they were when the event fired, before the GL thread
        // gets to run.
        final String json = toJson(args);
        LogUtil.d(TAG, type + " " + json);
        this.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // SFSSDKManager holds the new room before the game hears of the join.
                if (type.equals("roomJoin")) {
                    SFSSDKManager.getInstance().setCurRoom((SFSRoom) args.get("room"));
                }
                // A failed connection does not refresh the heartbeat. Boolean.TRUE.equals also
                // treats a missing or non-boolean success as false.
                if ((type.equals("connection") && Boolean.TRUE.equals(args.get("success")))
                        || type.equals("connectionResume")
                        || (type.equals("extensionResponse") && isKeepConnection((String) args.get("cmd")))) {
                    SFSSDKManager.getInstance().refreshHeartTime();
                }
                // For example, "roomJoin" calls ISmartFox.onRoomJoin. The json goes inside single
                // quotes, so it is escaped.
                Cocos2dxJavascriptJavaBridge.evalString("ISmartFox.on" + Character.toUpperCase(type.charAt(0))
                        + type.substring(1) + "('" + IronSrcAdsHelper.escapeJsString(json) + "');");
            }
        });
    }

    private static boolean isKeepConnection(String cmd) {
        // lastIndexOf gives -1 when there is no '.', so the whole command is compared.
        // "KeepConnection" and "Sys.keepconnection" both match, and null never does.
        return cmd != null && cmd.substring(cmd.lastIndexOf('.') + 1).equalsIgnoreCase("KeepConnection");
    }

    private String toJson(Map<String, Object> args) {
        // A new map, so the event's own arguments stay unchanged.
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> arg : args.entrySet()) {
            Object value = arg.getValue();
            try {
                if (value instanceof SFSUser) {
                    value = SFSDecoder.toMap((SFSUser) value);
                } else if (value instanceof SFSRoom) {
                    value = SFSDecoder.toMap((SFSRoom) value);
                } else if (value instanceof ISFSObject) {
                    // Parsed into a JSONObject so it nests as an object, not as a string.
                    value = new JSONObject(((ISFSObject) value).toJson());
                }
            } catch (JSONException e) {
                // On failure the original value is kept and still put in below.
                LogUtil.e(TAG, "Argument " + arg.getKey() + " is not JSON", e);
            }
            values.put(arg.getKey(), value);
        }
        // All other values go to EncodeUtil as they are.
        return EncodeUtil.ToJsonString(values);
    }
}
