/*
 * Sends debug-level messages to logcat under one shared tag.
 */
package com.main.JFAndroidClient.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "JFAndroidClient";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
