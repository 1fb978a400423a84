/*
 * Keeps a showing flag that starts false and is only read.
 */
package com.norvolio.ads.ironsrc;

public class IronSrcFullAdLIstener {
    private static String TAG = IronSrcFullAdLIstener.class.getName();
    
    private boolean isShowing = false;
    
    public boolean isShowing()
    {
        return isShowing;
    }
}
