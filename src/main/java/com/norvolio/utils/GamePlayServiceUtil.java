/*
 * Entry points for leaderboard and sign-in calls. isSignedIn always returns false, showLeaderboard
 * only calls it, and onDisconnected only logs.
 */
package com.norvolio.utils;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GamePlayServiceUtil {

    static Cocos2dxActivity mCocos2dxActivity;

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

    static String TAG = "GamePlayServiceUtil";

    public static void uploadScore(String leaderBoardId, long score) {
    }

    public static void showLeaderboard(String leaderBoardId) {
        // The returned value is not used.
        isSignedIn();
    }

    public static void loginGameCenter(Cocos2dxActivity cocos2dxActivity) {
    }

    public static void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
    }

    private static void startSignInIntent(Cocos2dxActivity cocos2dxActivity) {
    }

    public static boolean isSignedIn() {
        return false;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


    public static void handleException(Exception e, String message) {
    }
}
