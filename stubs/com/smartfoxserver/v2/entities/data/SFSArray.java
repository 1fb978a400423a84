/*
 * Stand-in for the SmartFox 2X client API's SFSArray (not served here; small replacement): a list of
 * typed values with JSON out (JsonCodec).
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SFSArray implements ISFSArray {
    private final List<SFSDataWrapper> data = new ArrayList<>();

    public int size() {
        return data.size();
    }

    public Iterator<SFSDataWrapper> iterator() {
        return data.iterator();
    }

    public void add(SFSDataWrapper value) {
        data.add(value);
    }

    public void addInt(int value) {
        add(new SFSDataWrapper(SFSDataType.INT, value));
    }

    public void addUtfString(String value) {
        add(new SFSDataWrapper(SFSDataType.UTF_STRING, value));
    }

    public void addSFSObject(ISFSObject value) {
        add(new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
    }

    public ISFSObject getSFSObject(int index) {
        Object value = data.get(index).getObject();
        return value instanceof ISFSObject ? (ISFSObject) value : null;
    }

    public String toJson() {
        try {
            return JsonCodec.write(new SFSDataWrapper(SFSDataType.SFS_ARRAY, this)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
