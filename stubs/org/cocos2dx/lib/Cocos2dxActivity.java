/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). It keeps the
 * running activity for getContext(), runs runOnGLThread work on the main looper, which is this
 * stand-in's GL thread, and loads the engine's native library as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Cocos2dxActivity sContext = null;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2djs");
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        // This runs on the main looper, unlike Cocos2d-x, which queues the work on its GL render
        // thread.
        mGLHandler.post(runnable);
    }

    public void setFirstSceneLoaded(boolean loaded) {
        Log.i(TAG, "setFirstSceneLoaded(" + loaded + ")");
    }
}
