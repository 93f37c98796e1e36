/*
 * Runs the Tapjoy channel plug-in under Robolectric and checks its init, consent, user ID, user
 * level and offer-wall load and show. It checks them through the JSON strings the plug-in passes
 * to its extend-function listener and the messages logged under the "Tapjoy" tag. Each test starts
 * from setUp, which resets static fields that would otherwise carry state from one test to the
 * next, builds a plug-in on a fresh Activity and records every reply in order. Assertions pick
 * replies by position, so they depend on the exact count and order of callbacks.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTapjoyTest {
    /**
     * Both requests name the one offer-wall unit "wall1"; the replies are expected to echo its
     * adUnitId and channel.
     */
    private static final String LOAD = "{\"methodId\":\"loadAd\",\"channel\":\"tapjoy\",\"adUnitId\":\"wall1\",\"adType\":\"offerWall\"}";
    private static final String SHOW = "{\"methodId\":\"showAd\",\"channel\":\"tapjoy\",\"adUnitId\":\"wall1\",\"adType\":\"offerWall\"}";

    /**
     * Every string the plug-in sends to its extend-function listener, in arrival order; reply(i)
     * parses entry i.
     */
    private final List<String> replies = new ArrayList<>();
    /**
     * A value of -1 means init has not called back since it was last reset.
     */
    private int finishCode = -1;
    private SdkTapjoy sdk;

    @Before
    public void setUp() throws Exception {
        // a new process: the plug-in's and the stand-in's statics start over
        setStatic(SdkTapjoy.class, "mHydraPubId", null);
        // Cleared along with the pub ID so user-ID state from an earlier test cannot leak in.
        setStatic(SdkTapjoy.class, "sSetUserIDSuc", false);
        // The connected field is private and only connect sets it, so reflection is the only way
        // to reset it between tests.
        setStatic(Tapjoy.class, "connected", false);
        // setup() takes the Activity through its create, start and resume lifecycle before the
        // plug-in gets it.
        sdk = new SdkTapjoy(Robolectric.buildActivity(Activity.class).setup().get());
        sdk.setExtendFuncListener(replies::add);
        // Cleared after construction so lastTapjoyLog sees only messages logged by the test
        // itself.
        ShadowLog.clear();
    }

    /**
     * Works on private fields. getDeclaredField throws NoSuchFieldException for a name not
     * declared on that exact class, which fails setUp.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void init(String appKey) {
        // APP_KEY is set before init runs so the key is in place for it.
        sdk.setPropStr("APP_KEY", appKey);
        sdk.init(code -> finishCode = code);
    }

    /**
     * Leaves the plug-in connected with key1 and with AID, UID, host ID and hydra pub ID all set,
     * which a successful load needs.
     */
    private void logIn() {
        init("key1");
        sdk.setPropStr("USERINFO_AID", "a1");
        sdk.setPropStr("USERINFO_UID", "u3");
        sdk.setPropStr("USERINFO_HOSTID", "h2");
        sdk.extendFunc("{\"methodId\":\"setHydraPubId\",\"channel\":\"tapjoy\",\"hydraPubId\":\"p4\"}");
    }

    private JSONObject reply(int index) throws Exception {
        return new JSONObject(replies.get(index));
    }

    private String lastTapjoyLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tapjoy");
        // Gives "" when nothing is logged, so startsWith checks fail without throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initFinishesWithTwoAndConnectsWithAKey() {
        // Key "0" still finishes init with code 2 but leaves Tapjoy unconnected.
        init("0");
        assertEquals(2, finishCode);
        assertFalse(Tapjoy.isConnected());

        finishCode = -1;
        // With the CMP feature on and no vendor list set yet, connecting sends consent FALSE.
        sdk.setFeature(SdkTapjoy.MODE_HAS_CMP, true);
        init("key1");
        assertEquals(2, finishCode);
        assertTrue(Tapjoy.isConnected());
        assertEquals("setUserConsent: FALSE", lastTapjoyLog());

        // consent granted earlier, before this connect
        sdk.setPropStr("NT_CMP_CONSENT_VENDOR_LIST", "s1,s479");
        // Consent TRUE here needs vendor s479 in the list; "s1" alone gives FALSE.
        init("key1");
        assertEquals("setUserConsent: TRUE", lastTapjoyLog());
    }

    @Test
    public void initSdkRepliesWithResult() throws Exception {
        sdk.setFeature(SdkTapjoy.MODE_HAS_CMP, true);
        sdk.setPropStr("NT_CMP_CONSENT_VENDOR_LIST", "s1,s479");
        // initSdk takes the key from its own appKey field.
        sdk.extendFunc("{\"methodId\":\"initSdk\",\"channel\":\"tapjoy\",\"appKey\":\"key1\"}");
        assertTrue(reply(0).getBoolean("result"));
        assertEquals("initSdk", reply(0).getString("methodId"));
        assertEquals("setUserConsent: TRUE", lastTapjoyLog());

        sdk.extendFunc("{\"methodId\":\"initSdk\",\"channel\":\"tapjoy\"}");
        assertFalse(reply(1).getBoolean("result"));
        assertEquals("appKey invalid", reply(1).getString("message"));
    }

    @Test
    public void consentFollowsRegionAndVendorList() {
        init("key1");
        // When notInEEA is true, consent is TRUE. Otherwise enabledVendors decides: "s1" gives
        // FALSE and "s1,s479" gives TRUE.
        sdk.extendFunc("{\"methodId\":\"cmpOnUpdateConsent\",\"notInEEA\":true}");
        assertEquals("setUserConsent: TRUE", lastTapjoyLog());
        sdk.extendFunc("{\"methodId\":\"cmpOnUpdateConsent\",\"enabledVendors\":\"s1\"}");
        assertEquals("setUserConsent: FALSE", lastTapjoyLog());
        sdk.extendFunc("{\"methodId\":\"cmpOnUpdateConsent\",\"enabledVendors\":\"s1,s479\"}");
        assertEquals("setUserConsent: TRUE", lastTapjoyLog());
    }

    @Test
    public void userIdIsSentOnlyWhenAllPartsAreThere() throws Exception {
        init("key1");
        sdk.extendFunc("{\"methodId\":\"setHydraPubId\",\"channel\":\"tapjoy\",\"hydraPubId\":\"p4\"}");
        sdk.setPropStr("USERINFO_AID", "a1");
        // AID and pub ID are set but UID and host ID are not, so login sends no user ID.
        sdk.ntGameLoginSuccess();
        assertFalse(lastTapjoyLog().startsWith("setUserID"));

        // Without a user ID, loadAd fails at once, and the failure is the first reply.
        sdk.extendFunc(LOAD);
        assertEquals("onAdFailedToLoad", reply(0).getString("methodId"));
        assertEquals(-999, reply(0).getInt("code"));

        sdk.setPropStr("USERINFO_HOSTID", "h2");
        sdk.setPropStr("USERINFO_UID", "u3");
        sdk.ntGameLoginSuccess();
        // The ID joins AID, host ID, UID and pub ID with hyphens in that order, not in the order
        // they were set.
        assertEquals("setUserID: a1-h2-u3-p4", lastTapjoyLog());
    }

    @Test
    public void upLoadUserInfoSetsLevelWhenConnected() {
        sdk.setPropStr("USERINFO_GRADE", "7");
        sdk.upLoadUserInfo();
        // Before init connects, upLoadUserInfo logs no level.
        assertFalse(lastTapjoyLog().startsWith("setUserLevel"));
        init("key1");
        sdk.upLoadUserInfo();
        assertEquals("setUserLevel: 7", lastTapjoyLog());
        // A grade that is not a number is sent as level 1.
        sdk.setPropStr("USERINFO_GRADE", "high");
        sdk.upLoadUserInfo();
        assertEquals("setUserLevel: 1", lastTapjoyLog());
    }

    @Test
    public void loadThenShowReportsLoadedOpenedClosed() throws Exception {
        logIn();
        sdk.extendFunc(LOAD);
        sdk.extendFunc(SHOW);
        // Replies arrive synchronously, so all three are present as soon as SHOW returns.
        assertEquals(3, replies.size());
        assertEquals("onAdLoaded", reply(0).getString("methodId"));
        assertEquals("onAdOpened", reply(1).getString("methodId"));
        assertEquals("onAdClosed", reply(2).getString("methodId"));
        assertEquals("wall1", reply(2).getString("adUnitId"));
        assertEquals("tapjoy", reply(2).getString("channel"));
    }

    @Test
    public void showBeforeLoadAndUnofferedTypeFail() throws Exception {
        logIn();
        // A show with nothing loaded fails with code -1 instead of loading first.
        sdk.extendFunc(SHOW);
        assertEquals("onAdFailedToShow", reply(0).getString("methodId"));
        assertEquals(-1, reply(0).getInt("code"));

        // A banner load fails and echoes adType, and it adds no further reply.
        sdk.extendFunc("{\"methodId\":\"loadAd\",\"channel\":\"tapjoy\",\"adUnitId\":\"b1\",\"adType\":\"banner\"}");
        assertEquals("onAdFailedToLoad", reply(1).getString("methodId"));
        assertEquals("banner", reply(1).getString("adType"));
        assertEquals(2, replies.size());
    }
}
