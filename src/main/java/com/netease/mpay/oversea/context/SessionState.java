/*
 * Two session flags, configChanged and debugSwitchAllowed. reset() returns them to false and true,
 * and saveState and restoreState carry them through a Bundle under their own keys.
 */
package com.netease.mpay.oversea.context;

import android.os.Bundle;

import com.netease.mpay.oversea.request.GuestRequest;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of the current login session.
 */
public class SessionState {
    public AtomicBoolean configChanged = new AtomicBoolean(false);
    public boolean debugSwitchAllowed = true;

    public boolean isDebugSwitchAllowed() {
        return debugSwitchAllowed;
    }

    public void reset() {
        configChanged.set(false);
        debugSwitchAllowed = true;
    }

    // 配置变了需要重新登录，此时隐藏关闭按钮
    public boolean shouldHideClose(GuestRequest request) {
        // The request is not read; the answer is configChanged alone.
        return configChanged.get();
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("session_config_changed", configChanged.get());
        outState.putBoolean("session_debug_switch_allowed", debugSwitchAllowed);
    }

    public void restoreState(Bundle savedInstanceState) {
        // A Bundle without these keys yields false and true, the same values reset() sets.
        configChanged.set(savedInstanceState.getBoolean("session_config_changed", false));
        debugSwitchAllowed = savedInstanceState.getBoolean("session_debug_switch_allowed", true);
    }
}
