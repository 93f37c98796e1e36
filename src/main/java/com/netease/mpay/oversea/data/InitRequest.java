/*
 * Opens two SharedPreferences files per game id, one for init state and one for cached init data,
 * and reaches them through inner store objects. StateStore builds an InitResult from the state
 * file; CacheStore empties the cache file.
 */
package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.data.model.InitResult;

/**
 * The init state and the init cache of one game id, each kept in its own SharedPreferences file.
 */
public class InitRequest {
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_HAS_REQUEST_PERMISSION = "has_request_permission";

    private final SharedPreferences state;
    private final SharedPreferences cache;

    public InitRequest(Context context, String gameId) {
        state = context.getSharedPreferences("mpay_init_state_" + gameId, Context.MODE_PRIVATE);
        cache = context.getSharedPreferences("mpay_init_cache_" + gameId, Context.MODE_PRIVATE);
    }

    public StateStore getStateStore() {
        return new StateStore();
    }

    public CacheStore getCacheStore() {
        return new CacheStore();
    }

    public class StateStore {
        /**
         * Each key missing from the file keeps InitResult's default, so a game never initialized
         * reads firstLogin true and hasRequestPermission false.
         */
        public InitResult read() {
            InitResult result = new InitResult();
            result.firstLogin = state.getBoolean(KEY_FIRST_LOGIN, result.firstLogin);
            result.hasRequestPermission = state.getBoolean(KEY_HAS_REQUEST_PERMISSION, result.hasRequestPermission);
            return result;
        }
    }

    public class CacheStore {
        public void clear() {
            // commit() writes synchronously, so the file is already empty on disk when clear
            // returns.
            cache.edit().clear().commit();
        }
    }
}
