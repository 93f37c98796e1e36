/*
 * One eagerly created, process-wide instance holding a firstLogin flag that starts true and is set
 * under its lock.
 */
package com.netease.mpay.oversea.prefs;

/**
 * Process-wide settings kept in memory.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    private boolean firstLogin = true;

    public static SettingsStore getInstance() {
        return instance;
    }

    public synchronized void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
