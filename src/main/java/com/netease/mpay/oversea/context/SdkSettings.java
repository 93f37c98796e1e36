/*
 * A mutable set of SDK settings shared through SdkContext: permission switches, the default and
 * active hosts, language, first-open and first-login markers, and a retry count. Most fields are
 * public and written directly by SdkContext. Only the first-open and first-login markers go
 * through synchronized accessors, and setting first-login also stores it through SettingsStore.
 * saveState and restoreState mirror each other over a Bundle.
 */
package com.netease.mpay.oversea.context;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.prefs.SettingsStore;
import com.netease.mpay.oversea.widget.util.Logger;

public class SdkSettings {
    public boolean enableRequestPermission = false;//是否启用权限申请
    public boolean enableRequestPermissionRetry = true;//是否允许权限检查失败时继续检查，默认开启
    public boolean hasRequestPermission = false;//权限是否在申请过了
    public String skinPath = null;
    /**
     * Changed by setFirstLogin, which also persists it, or directly by restoreState, which does
     * not.
     */
    private boolean isFirstLogin = true;

    public boolean clientDebug;
    public boolean hasMinor = false; // 防沉迷状态
    /**
     * defaultHost is the configured address, and host is the one in use; syncHost and
     * setDefaultHost reset host to defaultHost.
     */
    public String defaultHost = "https://sdk.example";
    public String host = "https://sdk.example";
    public GameLanguage language = GameLanguage.EN;

    public boolean saveImage = true;

    private boolean isFirstOpen = true;

    public String extra = "";

    /**
     * Defaults to 3, and setRetryCount accepts any value, including zero or negative.
     */
    public int retryCount = 3;


    public int getRetryCount() {
        return retryCount;
    }

    public synchronized void setFirstOpen(boolean isFirstOpen) {
        Logger.log("setFirstOpen:" + isFirstOpen);
        this.isFirstOpen = isFirstOpen;
    }

    public synchronized boolean isFirstOpen() {
        Logger.log("isFirstOpen:" + isFirstOpen);
        return isFirstOpen;
    }

    public void syncHost() {
        host = defaultHost;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * A null or empty host is ignored and leaves both addresses unchanged; a non-empty one
     * replaces both.
     */
    public void setDefaultHost(String defaultHost) {
        if (!TextUtils.isEmpty(defaultHost)) {
            this.defaultHost = defaultHost;
            this.host = defaultHost;
        }
    }

    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putBoolean("enableRequestPermission", enableRequestPermission);
        outState.putBoolean("enableRequestPermissionRetry", enableRequestPermissionRetry);
        outState.putBoolean("hasRequestPermission", hasRequestPermission);
        outState.putString("skinPath", skinPath);
        outState.putBoolean("isFirstLogin", isFirstLogin);
        outState.putString("default_host", defaultHost);
        outState.putString("host", host);
        outState.putInt("language", language.index());
        outState.putBoolean("save_image", saveImage);
        outState.putBoolean("has_minor", hasMinor);
        outState.putBoolean("is_first_open", isFirstOpen);
    }

    /**
     * Missing keys fall back to values that differ from the field initialisers in places:
     * hasRequestPermission defaults to true, isFirstLogin and isFirstOpen to false, and skinPath
     * to an empty string rather than null.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        enableRequestPermission = savedInstanceState.getBoolean("enableRequestPermission");
        enableRequestPermissionRetry = savedInstanceState.getBoolean("enableRequestPermissionRetry", true);
        hasRequestPermission = savedInstanceState.getBoolean("hasRequestPermission", true);
        skinPath = savedInstanceState.getString("skinPath", "");
        isFirstLogin = savedInstanceState.getBoolean("isFirstLogin", false);
        defaultHost = savedInstanceState.getString("default_host", "https://sdk.example");
        host = savedInstanceState.getString("host", "https://sdk.example");
        language = GameLanguage.getInstance(savedInstanceState.getInt("language", GameLanguage.EN.index()));
        saveImage = savedInstanceState.getBoolean("save_image", true);
        hasMinor = savedInstanceState.getBoolean("has_minor");
        isFirstOpen = savedInstanceState.getBoolean("is_first_open", false);
    }

    public synchronized boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Every value is persisted through SettingsStore, so callers such as SdkContext.setConfig also
     * update the stored state.
     */
    public synchronized void setFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
        SettingsStore.getInstance().setFirstLogin(this.isFirstLogin);
    }
}
