/*
 * Keeps a per-game-id "opened" flag in a private preferences file.
 */
package com.netease.mpay.oversea.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which game ids have been opened on this device.
 */
public class ChannelStore {
    private static final String PREFS = "mpay_channel";

    // 首次打开时记录下来，之后返回 false
    public static synchronized boolean isFirstOpen(Context context, String gameId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "opened_" + gameId;
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        // Because the method is synchronized and commit() writes at once, only the first call for
        // a game id in one process sees true, even across threads.
        prefs.edit().putBoolean(key, true).commit();
        return true;
    }
}
