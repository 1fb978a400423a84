/*
 * Stand-in for the SmartFox 2X client API's object interface (not served here; small replacement).
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Set;

public interface ISFSObject {
    Set<String> getKeys();

    SFSDataWrapper get(String key);

    void put(String key, SFSDataWrapper value);

    void putInt(String key, int value);

    void putUtfString(String key, String value);

    void putByteArray(String key, byte[] value);

    void putSFSObject(String key, ISFSObject value);

    void putSFSArray(String key, ISFSArray value);

    Integer getInt(String key);

    String getUtfString(String key);

    ISFSObject getSFSObject(String key);

    ISFSArray getSFSArray(String key);

    String toJson();
}
