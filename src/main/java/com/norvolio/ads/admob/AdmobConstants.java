/*
 * Ad unit IDs that AdmobProxy reads when it requests interstitial and rewarded ads.
 */
package com.norvolio.ads.admob;

public class AdmobConstants {
    public static String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String AD_UNIT_ID_REWAREDED = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
}
