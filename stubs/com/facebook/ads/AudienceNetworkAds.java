/*
 * Stand-in for Facebook Audience Network (an ad service: not rebuilt here).
 * This stand-in needs no set-up, so initialize does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
