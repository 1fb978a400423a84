/*
 * Holds the ironSource app key as a public, mutable static field.
 */
package com.norvolio.ads.ironsrc;

public class IronSrcAdcConstants {
    public static String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
}
