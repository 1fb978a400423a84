package com.norvolio.analytics.firebase;

import android.app.NotificationManager;

import com.norvolio.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the notification manager shared by NtfctReceiver and AERemindService, and sends the
 * notification reports as plain HTTP GET requests off the main thread.
 */
public class NorvolioFirebaseAnalytics {

    private static String TAG = "NorvolioFirebaseAnalytics";

    /**
     * Public and static so NtfctReceiver and AERemindService share one instance; it stays null
     * until something sets it.
     */
    public static NotificationManager notificationManager;

    /**
     * Returns at once; the response code or the failure is only logged.
     */
    public static void sendHttpMsg(final String url) {
        // One new thread per call, because the request blocks and Android refuses network I/O on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Both connecting and reading may take 10 s each, so one dead server holds
                    // this thread for about 20 s at most.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getResponseCode sends the request and waits for the status line. The body is
                    // never read.
                    LogUtil.i(TAG, "sendHttpMsg " + url + " -> " + connection.getResponseCode());
                } catch (Exception e) {
                    // Any failure, including a malformed url, is only logged, and the caller never
                    // hears of it.
                    LogUtil.e(TAG, "sendHttpMsg " + url + " failed", e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, TAG).start();
    }
}
