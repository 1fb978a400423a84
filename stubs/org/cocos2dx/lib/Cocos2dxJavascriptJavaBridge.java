/*
 * Stand-in for the Cocos2d-x script engine's entry point (the engine is not rebuilt here): every
 * script the Java side hands to the game is logged under the tag "Cocos2dxJS" instead of run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJS";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
