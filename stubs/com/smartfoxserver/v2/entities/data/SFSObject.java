/*
 * Stand-in for the SmartFox 2X client API's SFSObject (not served here; small replacement): typed
 * values by key, in insertion order, with JSON in and out (JsonCodec).
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SFSObject implements ISFSObject {
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<>();

    /**
     * Throws IllegalArgumentException when the text is not a JSON object.
     */
    public static ISFSObject newFromJsonData(String json) {
        try {
            return (ISFSObject) JsonCodec.read(new JSONObject(json)).getObject();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON object: " + json, e);
        }
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    public SFSDataWrapper get(String key) {
        return data.get(key);
    }

    public void put(String key, SFSDataWrapper value) {
        data.put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, new SFSDataWrapper(SFSDataType.INT, value));
    }

    public void putUtfString(String key, String value) {
        put(key, new SFSDataWrapper(SFSDataType.UTF_STRING, value));
    }

    public void putByteArray(String key, byte[] value) {
        put(key, new SFSDataWrapper(SFSDataType.BYTE_ARRAY, value));
    }

    public void putSFSObject(String key, ISFSObject value) {
        put(key, new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
    }

    public void putSFSArray(String key, ISFSArray value) {
        put(key, new SFSDataWrapper(SFSDataType.SFS_ARRAY, value));
    }

    private Object value(String key) {
        SFSDataWrapper wrapper = data.get(key);
        return wrapper == null ? null : wrapper.getObject();
    }

    /**
     * A LONG that came in as JSON is narrowed; other types give null.
     */
    public Integer getInt(String key) {
        Object value = value(key);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public String getUtfString(String key) {
        Object value = value(key);
        return value instanceof String ? (String) value : null;
    }

    public ISFSObject getSFSObject(String key) {
        Object value = value(key);
        return value instanceof ISFSObject ? (ISFSObject) value : null;
    }

    public ISFSArray getSFSArray(String key) {
        Object value = value(key);
        return value instanceof ISFSArray ? (ISFSArray) value : null;
    }

    public String toJson() {
        try {
            return JsonCodec.write(new SFSDataWrapper(SFSDataType.SFS_OBJECT, this)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
