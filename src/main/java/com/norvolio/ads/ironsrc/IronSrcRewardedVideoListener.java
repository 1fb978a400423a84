/*
 * Declares a finish flag that starts false and has no methods.
 */
package com.norvolio.ads.ironsrc;

public class IronSrcRewardedVideoListener {
    private static String TAG = IronSrcRewardedVideoListener.class.getName();
    
    private boolean m_bIsAdFinish = false;
    
}
