/*
 * Pins down SdkContext's behaviour under Robolectric: how init combines the game config with
 * first-open and kept init state, and when setConfig and setLanguage count as a session change. It
 * also covers what a Bundle round trip keeps, plus smaller rules for debug, permissions, device
 * id, cache, memory, host skin and the close button. Each test gets a new Activity and, through
 * reflection, a new SdkContext.
 */
package com.netease.mpay.oversea.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.request.GuestRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SdkContextTest {
    private Activity activity;
    private SdkContext sdk;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = freshContext();
    }

    // SdkContext is a process-wide singleton: a new one stands for a new process
    private static SdkContext freshContext() throws Exception {
        Field instance = SdkContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field leaves every SharedPreferences file in place, which is how the
        // second init in the first test sees the game as already opened.
        instance.set(null, null);
        return SdkContext.getInstance();
    }

    private static GameConfig config(String host) {
        return new GameConfig("g1", "google", host, GameLanguage.EN, false);
    }

    @Test
    public void initForcesFirstLoginOnFirstOpenThenReadsKeptState() throws Exception {
        // Pre-stores the kept state under InitRequest's file and keys, with values opposite to
        // InitResult's defaults.
        activity.getSharedPreferences("mpay_init_state_g1", Context.MODE_PRIVATE).edit()
                .putBoolean("first_login", false).putBoolean("has_request_permission", true).commit();
        // On the first open of g1, the defaults are expected to override the stored values:
        // firstLogin true and hasRequestPermission false.
        sdk.init(activity, "udid", config("https://h.example"));
        assertTrue(SdkContext.getSettings().isFirstOpen());
        assertTrue(SdkContext.getSettings().isFirstLogin());
        assertFalse(SdkContext.getSettings().hasRequestPermission);

        sdk = freshContext();
        // ChannelStore now has the mark, so the stored state is expected to be read as written.
        sdk.init(activity, "udid", config("https://h.example"));
        assertFalse(SdkContext.getSettings().isFirstOpen());
        assertFalse(SdkContext.getSettings().isFirstLogin());
        assertTrue(SdkContext.getSettings().hasRequestPermission);
        assertEquals("g1", sdk.getGameId());
        assertEquals("https://h.example", SdkContext.getSettings().host);
    }

    @Test
    public void setConfigResetsSessionOnlyOnChangeAndAlwaysCopiesGuestFlags() {
        sdk.init(activity, "udid", config("https://h.example"));
        SessionState session = SdkContext.getSession();
        session.configChanged.set(false);
        session.debugSwitchAllowed = false;

        GameConfig same = config("https://h.example");
        same.hiddenGuest = true;
        same.setHiddenRegisterBirthdayCloseBtn(true);
        // A config with the same host counts as no change: configChanged and the blocked debug
        // switch stay as set, yet hiddenGuest and the birthday flag are copied.
        sdk.setConfig(activity, same);
        assertFalse(session.configChanged.get());
        assertFalse(session.isDebugSwitchAllowed());
        assertTrue(sdk.isHiddenGuest());
        assertTrue(sdk.isHiddenRegisterBirthdayCloseBtn());

        // an empty host is a change, but leaves the default host as it was
        sdk.setConfig(activity, config(""));
        // The change sets configChanged and allows the debug switch again, and hiddenGuest false
        // is copied.
        assertTrue(session.configChanged.get());
        assertTrue(session.isDebugSwitchAllowed());
        assertFalse(sdk.isHiddenGuest());
        assertEquals("https://h.example", SdkContext.getSettings().defaultHost);

        GameConfig other = config("https://other.example");
        other.debug = true;
        // A new host is taken over, along with debug true.
        sdk.setConfig(activity, other);
        assertEquals("https://other.example", SdkContext.getSettings().host);
        assertTrue(sdk.isDebug());
    }

    @Test
    public void channelForbiddenChecks() {
        GameConfig config = config("https://h.example");
        config.forbidChannels.add(LoginType.GUEST.getId());
        config.forbidChannels.add(LoginType.NT_PASSPORT.getId());
        config.forbidChannels.add(7);
        // The expected answers do not follow membership alone: listed 1 gives true and listed 7
        // gives false, while unlisted 8 gives true and unlisted 28 and 29 give false.
        sdk.init(activity, "udid", config);
        // true means the channel may be used
        assertTrue(sdk.isChannelForbidden(LoginType.GUEST.getId()));
        assertFalse(sdk.isChannelForbidden(28));
        assertFalse(sdk.isChannelForbidden(29));
        assertFalse(sdk.isChannelForbidden(7));
        assertTrue(sdk.isChannelForbidden(8));
    }

    @Test
    public void saveStateThenRestoreIntoFreshState() throws Exception {
        GameConfig config = new GameConfig("g1", "google", "https://h.example", GameLanguage.JA, true);
        config.setJfGameId("jf1");
        sdk.init(activity, "udid1", config);
        // Set after init, so the test can see the session flag travel through the Bundle too.
        SdkContext.getSession().debugSwitchAllowed = false;
        Bundle bundle = new Bundle();
        sdk.saveState(bundle);

        sdk = freshContext();
        // Restoring into a fresh instance is expected to bring back every init value, including JA
        // and debug true, and to set configChanged.
        sdk.restoreState(bundle);
        assertEquals("udid1", sdk.getUdid());
        assertEquals("g1", sdk.getGameId());
        assertEquals("jf1", sdk.getJfGameId());
        assertEquals("google", sdk.getAppChannel());
        assertEquals(GameLanguage.JA, sdk.getLanguage());
        assertEquals("https://h.example", SdkContext.getSettings().host);
        assertTrue(sdk.isDebug());
        assertTrue(SdkContext.getSession().configChanged.get());
        assertFalse(SdkContext.getSession().isDebugSwitchAllowed());
    }

    @Test
    public void setLanguageResetsSessionOnlyOnRealChange() {
        sdk.init(activity, "udid", config("https://h.example"));
        sdk.setLanguage(GameLanguage.EN);
        // A repeated EN and a null both leave the language at EN, with configChanged expected
        // true; only the real switch to KO clears it.
        sdk.setLanguage(null);
        assertTrue(SdkContext.getSession().configChanged.get());
        assertEquals(GameLanguage.EN, sdk.getLanguage());
        sdk.setLanguage(GameLanguage.KO);
        assertFalse(SdkContext.getSession().configChanged.get());
        assertEquals(GameLanguage.KO, sdk.getLanguage());
    }

    @Test
    public void setDebugModeFollowsSessionSwitch() {
        sdk.setDebugMode(true);
        assertTrue(sdk.isDebug());
        SdkContext.getSession().debugSwitchAllowed = false;
        // With the switch blocked, false is expected not to reach isDebug.
        sdk.setDebugMode(false);
        assertTrue(sdk.isDebug());
        // the logger still follows the argument
        ShadowLog.clear();
        sdk.saveState(new Bundle());
        // Logger.log drops every message while its flag is off, so nothing under mpay_oversea is
        // expected from saveState.
        assertTrue(ShadowLog.getLogsForTag("mpay_oversea").isEmpty());
    }

    @Test
    public void setRequestPermissionHonoursHelperVeto() throws Exception {
        sdk.initActivityHelper(activity);
        // With the default test activity, nothing vetoes the request.
        sdk.setRequestPermission(true);
        assertTrue(sdk.isRequestPermission());

        sdk = freshContext();
        // A target below 23 makes ActivityHelper set permissionRequestDisabled, and the request is
        // then expected to stay off.
        activity.getApplicationInfo().targetSdkVersion = 22;
        sdk.initActivityHelper(activity);
        sdk.setRequestPermission(true);
        assertFalse(sdk.isRequestPermission());
    }

    @Test
    public void deviceIdIsReadOnlyOnce() throws Exception {
        sdk.init(activity, "udid", config("https://h.example"));
        // an empty first read is kept, with no retry
        assertNull(sdk.getDeviceId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // The same instance keeps its first read, so the later ANDROID_ID is not seen until a new
        // SdkContext is built.
        assertNull(sdk.getDeviceId());

        sdk = freshContext();
        sdk.init(activity, "udid", config("https://h.example"));
        assertEquals("dev1", sdk.getDeviceId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev2");
        // Again the value read at init is kept, and dev2 is not seen.
        assertEquals("dev1", sdk.getDeviceId());
    }

    @Test
    public void clearCacheEmptiesCacheAndRestoresDefaultHost() {
        sdk.init(activity, "udid", config("https://h.example"));
        SdkContext.getSettings().host = "https://changed.example";
        SharedPreferences cache = activity.getSharedPreferences("mpay_init_cache_g1", Context.MODE_PRIVATE);
        cache.edit().putString("init", "{}").commit();
        // clearCache is expected to empty InitRequest's cache file for g1 and to put host back to
        // the config's default host.
        sdk.clearCache(activity);
        assertTrue(cache.getAll().isEmpty());
        assertEquals("https://h.example", SdkContext.getSettings().host);
    }

    @Test
    public void hasEnoughMemoryNeedsMoreThan800MbTotal() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 2_000_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertTrue(sdk.hasEnoughMemory(activity));
        // A total of exactly 800,000,000 bytes is expected to fail, while 2,000,000,000 passes.
        info.totalMem = 800_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertFalse(sdk.hasEnoughMemory(activity));
    }

    @Test
    public void setHostReportsOnlyAChangedSkin() {
        // Debug on lets the widget Logger write, and the skin checks below read its output from
        // ShadowLog.
        sdk.setDebugMode(true);
        ShadowLog.clear();
        sdk.setHost("skin1");
        // Setting the same skin twice is expected to log no change, while clientDebug is on.
        sdk.setHost("skin1");
        assertTrue(SdkContext.getSettings().clientDebug);
        assertFalse(skinChangeLogged());
        // A different skin is expected to reach SdkReporter.onSkinChanged, whose message contains
        // "skin changed".
        sdk.setHost("skin2");
        assertTrue(skinChangeLogged());
        // An empty host is expected to turn clientDebug off.
        sdk.setHost("");
        assertFalse(SdkContext.getSettings().clientDebug);
    }

    private static boolean skinChangeLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mpay_oversea")) {
            if (item.msg.contains("skin changed")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void closeHiddenByConfigOrChangedSession() {
        sdk.init(activity, "udid", config("https://h.example"));
        assertTrue(sdk.isCloseVisible(new GuestRequest()));
        SdkContext.getSession().reset();
        // reset() clears configChanged, which SessionState.shouldHideClose returns, and the answer
        // is expected to flip to false.
        assertFalse(sdk.isCloseVisible(new GuestRequest()));
        GameConfig config = config("https://h.example");
        config.hiddenCloseBtn = true;
        sdk.setConfig(activity, config);
        // A config with hiddenCloseBtn set is expected to give true again.
        assertTrue(sdk.isCloseVisible(new GuestRequest()));
    }
}
