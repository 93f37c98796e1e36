/*
 * Thin static wrappers that read and write switches in one private SharedPreferences file, which
 * is looked up again on each call.
 */
package com.netease.environment.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The persisted switches and values, all in one SharedPreferences file.
 */
public class PrefsStore {
    private static final String PREFS = "environment_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after this sees the new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
