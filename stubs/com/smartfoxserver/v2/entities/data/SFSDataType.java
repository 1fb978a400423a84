/*
 * Stand-in for the SmartFox 2X client API's data types (not served here; small replacement): the
 * types an SFSObject or SFSArray value can have.
 */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
    NULL, BOOL, INT, LONG, DOUBLE, UTF_STRING, BYTE_ARRAY, SFS_ARRAY, SFS_OBJECT, CLASS
}
