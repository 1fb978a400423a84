/*
 * Stand-in for the SmartFox 2X client API's exception (the API is not served by any registry here;
 * this small replacement is written from the project's callers).
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message, Throwable cause) {
        super(message, cause);
    }
}
