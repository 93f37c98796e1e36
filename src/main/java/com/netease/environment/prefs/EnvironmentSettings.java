/*
 * Keeps process-wide environment settings in static fields, read and written through static
 * accessors. Five switches (sig, t2s, f2h, lu, un), the rstr mask value and the drpf data path are
 * written to PrefsStore under those short keys, and their getters read PrefsStore back, using the
 * in-memory field only as the fallback. Every other value lives only in memory and is gone when
 * the process restarts. The persisted accessors pass getAppContext(), which stays null until
 * setAppContext receives a non-null context, so that call should come first.
 */
package com.netease.environment.prefs;

import android.content.Context;

public class EnvironmentSettings {
    private static String deviceToken;
    private static String envName;
    private static String serverHost;
    /**
     * These true defaults only matter while no stored value exists. For example, if a previous run
     * stored "t2s" as false, isT2sEnabled returns false even though this field starts as true.
     */
    private static boolean t2sEnabled = true;
    private static boolean f2hEnabled = true;
    private static boolean unEnabled = true;
    /**
     * Fallback for getMaskValue while nothing is stored under "rstr".
     */
    private static String maskValue = "***";

    private static boolean ready;
    private static long timestamp;
    private static boolean signatureEnabled = true;

    private static String envLabel;
    private static Context appContext;
    /**
     * Starts as an empty string rather than null, so getPrefix returns "" until setPrefix is
     * called.
     */
    private static String prefix = "";

    /**
     * Unlike the other four switches, "lu" defaults to off when nothing has been stored.
     */
    private static boolean luEnabled = false;
    private static String dataPath = "";
    private static boolean debugEnabled;

    /**
     * 获取application的context
     *
     * @return application的context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * @return 前缀，默认空串
     */
    public static String getPrefix() {
        return prefix;
    }

    public static String getEnvName() {
        return envName;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    /**
     * 读取持久化的"sig"开关，未保存时返回内存中的值
     */
    public static boolean isSignatureEnabled() {
        // The stored value takes priority over the field. The field is only returned when the
        // "sig" key has never been written.
        return PrefsStore.getBoolean(getAppContext(), "sig", signatureEnabled);
    }

    /**
     * 读取持久化的"t2s"开关，未保存时返回内存中的值
     */
    public static boolean isT2sEnabled() {
        return PrefsStore.getBoolean(getAppContext(), "t2s", t2sEnabled);
    }

    /**
     * 读取持久化的"f2h"开关，未保存时返回内存中的值
     */
    public static boolean isF2hEnabled() {
        return PrefsStore.getBoolean(getAppContext(), "f2h", f2hEnabled);
    }

    /**
     * 读取持久化的"lu"开关，未保存时返回内存中的值
     */
    public static boolean isLuEnabled() {
        return PrefsStore.getBoolean(getAppContext(), "lu", luEnabled);
    }

    /**
     * 读取持久化的"un"开关，未保存时返回内存中的值
     */
    public static boolean isUnEnabled() {
        return PrefsStore.getBoolean(getAppContext(), "un", unEnabled);
    }

    /**
     * Only setReady changes this flag, and it is not persisted, so it reads false after every
     * restart.
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * 读取持久化的数据目录地址
     *
     * @return 数据目录地址，默认空串
     */
    public static String getDataPath() {
        // Returns the empty-string field as the fallback when nothing is stored under "drpf".
        return PrefsStore.getString(getAppContext(), "drpf", dataPath);
    }

    /**
     * 读取持久化的"rstr"值
     *
     * @return 默认"***"
     */
    public static String getMaskValue() {
        return PrefsStore.getString(getAppContext(), "rstr", maskValue);
    }

    /**
     * 获取服务器主机地址
     *
     * @return 服务器主机地址
     */
    public static String getServerHost() {
        // Memory only, with no PrefsStore backing. It is null until setServerHost is called.
        return serverHost;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    /**
     * 返回环境标签
     *
     * @return 环境标签
     */
    public static String getEnvLabel() {
        return envLabel;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * A null argument returns early and leaves any earlier context in place rather than clearing
     * it.
     */
    public static void setAppContext(Context context) {
        if (null == context) {
            return;
        }
        // Keeps the application context, not the context passed in, so a short-lived component
        // such as an Activity is not held by this static field.
        appContext = context.getApplicationContext();
    }

    /**
     * 设置并持久化"rstr"值
     */
    public static void setMaskValue(String maskValue) {
        // The field is updated as well as the store, so both the fallback and the stored value
        // hold the new mask.
        EnvironmentSettings.maskValue = maskValue;
        PrefsStore.putString(getAppContext(), "rstr", EnvironmentSettings.maskValue);
    }

    /**
     * 设置服务器主机地址
     *
     * @param serverHost 服务器主机地址
     */
    public static void setServerHost(String serverHost) {
        EnvironmentSettings.serverHost = serverHost;
    }

    /**
     * 设置并持久化数据目录地址
     *
     * @param dataPath 数据目录地址
     */
    public static void setDataPath(String dataPath) {
        EnvironmentSettings.dataPath = dataPath;
        // This writes the parameter directly, which is the same value just assigned to the field.
        PrefsStore.putString(getAppContext(), "drpf", dataPath);
    }

    /**
     * Memory only. Nothing in this class reads or sets it apart from this accessor pair.
     */
    public static void setTimestamp(long timestamp) {
        EnvironmentSettings.timestamp = timestamp;
    }

    /**
     * <p>设置环境标签</p>
     *
     * @param envLabel 环境标签
     */
    public static void setEnvLabel(String envLabel) {
        EnvironmentSettings.envLabel = envLabel;
    }

    /**
     * <p>设置前缀</p>
     *
     * @param prefix 前缀
     */
    public static void setPrefix(String prefix) {
        EnvironmentSettings.prefix = prefix;
    }

    public static void setEnvName(String envName) {
        EnvironmentSettings.envName = envName;
    }

    public static void setDeviceToken(String deviceToken) {
        EnvironmentSettings.deviceToken = deviceToken;
    }

    /**
     * <p>设置并持久化"sig"开关</p>
     */
    public static void setSignatureEnabled(boolean signatureEnabled) {
        EnvironmentSettings.signatureEnabled = signatureEnabled;
        // The store receives the parameter that was just copied to the field, so the getter agrees
        // with this call whether or not the key was stored before.
        PrefsStore.putBoolean(getAppContext(), "sig", signatureEnabled);
    }

    /**
     * <p>设置并持久化"t2s"开关</p>
     */
    public static void setT2sEnabled(boolean t2sEnabled) {
        EnvironmentSettings.t2sEnabled = t2sEnabled;
        PrefsStore.putBoolean(getAppContext(), "t2s", t2sEnabled);
    }

    /**
     * <p>设置并持久化"f2h"开关</p>
     */
    public static void setF2hEnabled(boolean f2hEnabled) {
        EnvironmentSettings.f2hEnabled = f2hEnabled;
        PrefsStore.putBoolean(getAppContext(), "f2h", f2hEnabled);
    }

    /**
     * <p>设置并持久化"lu"开关</p>
     */
    public static void setLuEnabled(boolean luEnabled) {
        EnvironmentSettings.luEnabled = luEnabled;
        PrefsStore.putBoolean(getAppContext(), "lu", luEnabled);
    }

    /**
     * <p>设置并持久化"un"开关</p>
     */
    public static void setUnEnabled(boolean unEnabled) {
        EnvironmentSettings.unEnabled = unEnabled;
        PrefsStore.putBoolean(getAppContext(), "un", unEnabled);
    }

    /**
     * Debug mode is kept in memory only, unlike the switches above, so it resets to false on
     * restart.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        EnvironmentSettings.debugEnabled = debugEnabled;
    }

    public static void setReady(boolean ready) {
        EnvironmentSettings.ready = ready;
    }

}
