/*
 * Stand-in for Facebook Audience Network (an ad service: not rebuilt here).
 */
package com.facebook.ads;

public class AdError {
    private final String message;

    /**
     * The code is dropped here; Audience Network's AdError keeps it for getErrorCode.
     */
    public AdError(int code, String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
