/*
 * Stand-in for com.tafayor.taflib.helpers.LogHelper of the maker's helper library: writes to
 * android.util.Log.
 */
package com.tafayor.taflib.helpers;

import android.util.Log;

public class LogHelper {
    public static String TAG = "taflib";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void logx(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
