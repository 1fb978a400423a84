/*
 * Static wrappers that forward each tag and message unchanged to the android.util.Log method of
 * the same level.
 */
package com.norvolio.utils;

import android.util.Log;

/**
 * Logging entry point of the project; every call goes to android.util.Log.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The throwable form also writes the exception's stack trace; sendHttpMsg and SFSListener use
     * it for failures.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
