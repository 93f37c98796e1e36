/*
 * Stand-in for the Tapjoy ad service, which no registry here serves. It shows no ads and reaches
 * no server: it answers at once and logs what it gets under the tag "Tapjoy".
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "Tapjoy";
    private static volatile boolean connected;
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    // 空 key 连接失败
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        // Success here depends only on whether the key is empty, and the listener runs before
        // connect returns. The real Tapjoy SDK contacts its server and reports through the
        // listener asynchronously.
        connected = !TextUtils.isEmpty(sdkKey);
        Log.i(TAG, "connect key=" + sdkKey + " flags=" + flags + " connected=" + connected);
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
        return connected;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.i(TAG, "setDebugEnabled: " + enabled);
    }

    public static void setActivity(Activity activity) {
        Log.i(TAG, "setActivity: " + activity);
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void setUserLevel(int level) {
        Log.i(TAG, "setUserLevel: " + level);
    }

    public static void setUserID(String userId, TJSetUserIDListener listener) {
        Log.i(TAG, "setUserID: " + userId);
        if (TextUtils.isEmpty(userId)) {
            listener.onSetUserIDFailure("empty user id");
        } else {
            listener.onSetUserIDSuccess();
        }
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart: " + activity);
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop: " + activity);
    }
}
