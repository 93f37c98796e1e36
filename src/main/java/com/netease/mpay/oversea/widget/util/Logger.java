/*
 * Debug logging under one tag, mpay_oversea. The flag is volatile, so a setDebug on one thread is
 * visible to log on any other.
 */
package com.netease.mpay.oversea.widget.util;

import android.util.Log;

/**
 * Writes to android.util.Log only while debug is on.
 */
public class Logger {
    private static final String TAG = "mpay_oversea";
    private static volatile boolean debug = false;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
