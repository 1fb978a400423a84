package com.norvolio.utils;

/**
 * Store switch: this build sells through Google Play, so it is not the Amazon build.
 */
public class AmazonInAppPurchaseUtil {
    /**
     * Public and not final, so it can be changed at run time. Here it stays false.
     */
    public static boolean isAmazon = false;
}
