/*
 * Exposes a static onCreate hook that takes the game's Cocos2dxActivity.
 */
package com.norvolio.social.facebook;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FBSDKTester
{
    private static String TAG = FBSDKTester.class.getName();

    public static void onCreate(Cocos2dxActivity activity)
    {
    }
}
