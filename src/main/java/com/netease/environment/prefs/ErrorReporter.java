/*
 * Logs an exception together with the mode it occurred in, at error level, and does nothing else.
 */
package com.netease.environment.prefs;

import com.netease.environment.text.Logger;

public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Exception e, String mode) {
        Logger.error(TAG, "mode: " + mode + " exception: " + e);
    }
}
