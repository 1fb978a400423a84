/*
 * Stand-in for the SmartFox 2X client API's array interface (not served here; small replacement).
 */
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray extends Iterable<SFSDataWrapper> {
    int size();

    void add(SFSDataWrapper value);

    void addInt(int value);

    void addUtfString(String value);

    void addSFSObject(ISFSObject value);

    ISFSObject getSFSObject(int index);

    String toJson();
}
