/*
 * Part of the stand-in for the SmartFox 2X client API (not served here; small replacement): typed
 * values to and from org.json. Byte arrays are written as arrays of numbers; a class value as its
 * class name. Whole numbers read back as INT (LONG when too large), others as DOUBLE.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonCodec {

    static Object write(SFSDataWrapper value) throws JSONException {
        Object obj = value.getObject();
        if (obj == null) {
            return JSONObject.NULL;
        }
        switch (value.getTypeId()) {
            case CLASS:
                return obj.getClass().getName();
            case BYTE_ARRAY: {
                JSONArray array = new JSONArray();
                for (byte b : (byte[]) obj) {
                    array.put(b);
                }
                return array;
            }
            case SFS_ARRAY: {
                JSONArray array = new JSONArray();
                for (SFSDataWrapper item : (ISFSArray) obj) {
                    array.put(write(item));
                }
                return array;
            }
            case SFS_OBJECT: {
                ISFSObject o = (ISFSObject) obj;
                JSONObject json = new JSONObject();
                for (String key : o.getKeys()) {
                    json.put(key, write(o.get(key)));
                }
                return json;
            }
            default:
                return obj;
        }
    }

    static SFSDataWrapper read(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject j = (JSONObject) json;
            SFSObject obj = new SFSObject();
            Iterator<String> keys = j.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                obj.put(key, read(j.get(key)));
            }
            return new SFSDataWrapper(SFSDataType.SFS_OBJECT, obj);
        } else if (json instanceof JSONArray) {
            JSONArray j = (JSONArray) json;
            SFSArray arr = new SFSArray();
            for (int i = 0; i < j.length(); i++) {
                arr.add(read(j.get(i)));
            }
            return new SFSDataWrapper(SFSDataType.SFS_ARRAY, arr);
        } else if (json instanceof String) {
            return new SFSDataWrapper(SFSDataType.UTF_STRING, json);
        } else if (json instanceof Boolean) {
            return new SFSDataWrapper(SFSDataType.BOOL, json);
        } else if (json instanceof Integer) {
            return new SFSDataWrapper(SFSDataType.INT, json);
        } else if (json instanceof Long) {
            return new SFSDataWrapper(SFSDataType.LONG, json);
        } else if (json instanceof Number) {
            return new SFSDataWrapper(SFSDataType.DOUBLE, ((Number) json).doubleValue());
        }
        return new SFSDataWrapper(SFSDataType.NULL, null);
    }
}
