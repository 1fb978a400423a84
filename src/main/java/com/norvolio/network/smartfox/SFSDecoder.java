package com.norvolio.network.smartfox;

import com.norvolio.utils.EncodeUtil;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;

/**
 * Turns SmartFox users and rooms into the JSON the game reads: a user as {"id","name"}, a room as
 * {"id","name","userCount"}. A null user or room gives null.
 */
public class SFSDecoder {

    /**
     * Null in gives null out, so a missing user or room can be passed straight through.
     */
    public static String ToJsonString(SFSUser user) {
        return user == null ? null : EncodeUtil.ToJsonString(toMap(user));
    }

    public static String ToJsonString(SFSRoom room) {
        return room == null ? null : EncodeUtil.ToJsonString(toMap(room));
    }

    /**
     * Package-private so SFSListener can nest the map as a JSON object rather than as a quoted
     * string.
     */
    static Map<String, Object> toMap(SFSUser user) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", user.getId());
        map.put("name", user.getName());
        return map;
    }

    static Map<String, Object> toMap(SFSRoom room) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", room.getId());
        map.put("name", room.getName());
        // userCount is read at call time, so the JSON is a snapshot of the room.
        map.put("userCount", room.getUserCount());
        return map;
    }
}
