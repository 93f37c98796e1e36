/*
 * Two log levels over android.util.Log; error messages are written unconditionally, unlike debug
 * ones.
 */
package com.netease.environment.text;

import android.util.Log;

import com.netease.environment.prefs.EnvironmentSettings;

public class Logger {
    // 仅在调试开关打开时输出
    public static void debug(String tag, String msg) {
        if (EnvironmentSettings.isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
