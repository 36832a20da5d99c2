/*
 * Writes to Android's log under two fixed tags: d and e use TAG at debug and error level, and h
 * uses HTTP_TAG at info level.
 */
package com.lordemex.channel.utils;

import android.util.Log;

/**
 * Log helper: d/e for the app, h for HTTP traffic.
 */
public class XLog {
    private static final String TAG = "XLog";
    private static final String HTTP_TAG = "XLog-http";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The tag argument is only a prefix to the message, so d("Net", 5) logs "Net 5" under TAG.
     */
    public static void d(String tag, Object msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void h(String msg) {
        Log.i(HTTP_TAG, String.valueOf(msg));
    }
}
