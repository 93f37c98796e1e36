/*
 * Connects the Tapjoy ad library to the host SDK framework, applies privacy consent, registers a
 * composite user ID and serves offer-wall and interstitial placements. The connection is made
 * either at init or by an "initSdk" extend call. extendFunc handles setup calls itself and passes
 * ad requests to AdvUtil.process, which gets TapjoyOwImpl objects through newAdv. The static
 * fields mHydraPubId and sSetUserIDSuc are shared by setup calls and every ad instance. Loads are
 * refused until setUserID has succeeded, and setUserID needs a connection, the hydra pub id, the
 * aid and the host id.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.adv2.AdCommonInterface;
import com.netease.ntunisdk.adv2.AdUnit;
import com.netease.ntunisdk.adv2.AdvUtil;
import com.netease.ntunisdk.adv2.NewAdListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONObject;

public class SdkTapjoy extends SdkBase implements NewAdListener {
    private static final String TAG = "SdkTapjoy";
    private static final String CHANNEL = "tapjoy";
    private static final String VERSION = "13.2.1";
    /**
     * Set only by the "setHydraPubId" extend call. While it stays null or empty, setUserID sends
     * nothing.
     */
    private static String mHydraPubId = null;
    /**
     * Written only by the setUserID listener and read by every TapjoyOwImpl.load. Being static,
     * one success covers all ad units.
     */
    private static boolean sSetUserIDSuc = false;

    public SdkTapjoy(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }


    /**
     * A key of "0" skips the connect. On both paths finishInit(2) is reported at once, before
     * onConnectSuccess or onConnectFailure arrive, so init finishing does not mean Tapjoy is
     * connected.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // Debug starts on and is replaced by debugOn once the connection succeeds.
        Tapjoy.setDebugEnabled(true);
        AdvUtil.init(myCtx);

        String appKey = getPropStr("APP_KEY");
        UniSdkUtils.i(TAG, "tapjoy platform SDK Key: " + appKey);
        if("0".equals(appKey)){
            if(listener != null){
                listener.finishInit(2);
            }
            return;
        }

        Hashtable<String, Boolean> connectFlags = new Hashtable<String, Boolean>();
        // debugOn is true when the framework debug flag is set or a file named tapjoy_ad exists in
        // the app's external files directory, so logging can be turned on for a device by creating
        // that file.
        boolean debugOn = (UniSdkUtils.isDebug || (new File(myCtx.getExternalFilesDir(null), "tapjoy_ad").exists()));
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", debugOn);

        // Connect with the SDK Key provided on the site
        Tapjoy.connect(myCtx.getApplicationContext(),
                appKey,
                connectFlags,
                new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        UniSdkUtils.i(TAG, "onConnectSuccess");
                        UniSdkUtils.i(TAG, "onConnectSuccess debugOn="+debugOn);
                        Tapjoy.setDebugEnabled(debugOn);
                        // setActivity runs only when the context is an Activity; otherwise it is
                        // skipped.
                        if(myCtx instanceof Activity) {
                            Tapjoy.setActivity((Activity) myCtx);
                        }

                        if(SdkMgr.getInst().hasFeature(MODE_HAS_CMP)){
                            UniSdkUtils.d(TAG,"onConnectSuccess hasFeature(MODE_HAS_CMP)");
                            // Consent starts from the stored vendor list, since a cmpOnUpdateConsent
                            // that came before connect was dropped. A null list denies consent.
                            final String vendorListStr = SdkMgr.getInst().getPropStr("NT_CMP_CONSENT_VENDOR_LIST");
                            boolean allow = vendorListStr != null && vendorListStr.contains("s479");
                            Tapjoy.getPrivacyPolicy().setUserConsent(allow ? TJStatus.TRUE : TJStatus.FALSE);
                        }
                    }

                    @Override
                    public void onConnectFailure() {
                        UniSdkUtils.e(TAG, "onConnectFailure");
                    }
                });
        // Reached straight after connect is requested, without waiting for the listener.
        if(listener != null){
            listener.finishInit(2);
        }
    }

    /**
     * Runs the same connect as init, but with the appKey from the request JSON. The outcome goes
     * back through initSdkCallback only after the listener fires, so the caller hears of success
     * after consent has been applied. An empty key or "0" fails at once with "appKey invalid".
     */
    private void initTapjoyForExtendFunc(final JSONObject obj){
        String appKey = obj.optString("appKey");
        UniSdkUtils.i(TAG, "initTapjoyForExtendFunc - appKey: " + appKey);

        if(TextUtils.isEmpty(appKey) || "0".equals(appKey)){
            initSdkCallback(obj,false,"appKey invalid");
            return;
        }

        Hashtable<String, Boolean> connectFlags = new Hashtable<String, Boolean>();
        boolean debugOn = (UniSdkUtils.isDebug || (new File(myCtx.getExternalFilesDir(null), "tapjoy_ad").exists()));
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", debugOn);

        // Connect with the SDK Key provided on the site
        Tapjoy.connect(myCtx.getApplicationContext(),
                appKey,
                connectFlags,
                new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        UniSdkUtils.i(TAG, "onConnectSuccess");
                        UniSdkUtils.i(TAG, "onConnectSuccess debugOn="+debugOn);
                        Tapjoy.setDebugEnabled(debugOn);
                        if(myCtx instanceof Activity) {
                            Tapjoy.setActivity((Activity) myCtx);
                        }

                        // setUserConsent
                        if(SdkMgr.getInst().hasFeature(MODE_HAS_CMP)){
                            final String vendorListStr = SdkMgr.getInst().getPropStr("NT_CMP_CONSENT_VENDOR_LIST");
                            UniSdkUtils.d(TAG,"onConnectSuccess enabledVendors: "+vendorListStr);
                            boolean allow = vendorListStr != null && vendorListStr.contains("s479");
                            if(allow){
                                Tapjoy.getPrivacyPolicy().setUserConsent(TJStatus.TRUE);
                            }else{
                                Tapjoy.getPrivacyPolicy().setUserConsent(TJStatus.FALSE);
                            }
                        }

                        // Sent after consent is set, so the game never sees success before consent
                        // is in place.
                        initSdkCallback(obj,true,"suc");
                    }

                    @Override
                    public void onConnectFailure() {
                        UniSdkUtils.e(TAG, "onConnectFailure");
                        initSdkCallback(obj,false,"init failure");
                    }
                });
    }

    /**
     * Writes result and message into the caller's own request object and sends it back through
     * extendFuncCall, so the reply keeps methodId, channel and appKey. Example:
     * {"methodId":"initSdk","channel":"tapjoy","appKey":"k"} returns with result true and message
     * "suc". Exceptions are only printed, and then no reply is sent.
     */
    private void initSdkCallback(JSONObject inObj, boolean result, String message){
        try {
            inObj.putOpt("result", result);
            inObj.putOpt("message", message);
            extendFuncCall(inObj.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Feature name checked on SdkMgr to decide whether consent is applied when the connection
     * succeeds.
     */
    public static final String MODE_HAS_CMP = "FEATURE_HAS_CMP";

    /**
     * This channel has no login of its own, so uid and session are null.
     */
    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        // Example: "13.2.1" becomes "13.2.1(2)".
        return getSDKVersion() + "(2)";
    }


    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void login() {

    }


    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }


    @Override
    public void upLoadUserInfo() {
        // Set User Level
        UniSdkUtils.i(TAG, "upLoadUserInfo");
        // Defaults to level 1 when USERINFO_GRADE is unset. If Tapjoy is not connected the level
        // is not kept, so a later upload is needed.
        int level = SdkMgr.getInst().getPropInt("USERINFO_GRADE", 1);
        if(Tapjoy.isConnected()) {
            Tapjoy.setUserLevel(level);
        }
    }

    /**
     * Builds the ID as aid-hostid-uid-hydraPubId. Example: aid "a1", host "h2", uid "u3", pub "p4"
     * gives "a1-h2-u3-p4". uid is not checked, so an empty uid gives "a1-h2--p4". It is called
     * from gameLoginSuccess, from setHydraPubId and from a refused load, so whichever call comes
     * last after the connection can complete it. When a precondition fails nothing is sent and
     * sSetUserIDSuc keeps its value.
     */
    public static void setUserID(){
        final String aid = SdkMgr.getInst().getPropStr("USERINFO_AID");
        final String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
        final String hostid = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
        UniSdkUtils.i(TAG, "setUserID, aid="+aid+", uid="+uid+", hostid="+hostid+", hydraPubId="+mHydraPubId+", connected="+Tapjoy.isConnected());
        if(!TextUtils.isEmpty(aid) &&
                !TextUtils.isEmpty(mHydraPubId) &&
                !TextUtils.isEmpty(hostid) &&
                Tapjoy.isConnected()) {
            Tapjoy.setUserID(aid + "-" + hostid+ "-" + uid + "-" + mHydraPubId, new TJSetUserIDListener() {
                @Override
                public void onSetUserIDSuccess() {
                    sSetUserIDSuc = true;
                    UniSdkUtils.i(TAG, "setUserID [onSetUserIDSuccess]");
                }

                @Override
                public void onSetUserIDFailure(String error) {
                    sSetUserIDSuc = false;
                    UniSdkUtils.i(TAG, "setUserID [onSetUserIDFailure]");
                }
            });
        }
    }

    @Override
    protected void gameLoginSuccess() {
        // Login is what supplies aid and host id, so setUserID is retried here.
        UniSdkUtils.i(TAG, "gameLoginSuccess");
        setUserID();
    }

    /**
     * Order of dispatch matters. initSdk, setBelowConsentAge and setHydraPubId are handled before
     * the connection check, and only when channel equals "tapjoy", so they work before connecting.
     * cmpOnUpdateConsent needs a connection. Every other method needs an adUnitId and goes to
     * AdvUtil.process. methodId is matched ignoring case; channel must match exactly.
     */
    @Override
    public void extendFunc(String jsonParams) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonParams);
        final JSONObject obj;
        try{
            obj = new JSONObject(jsonParams);
            String methodId = obj.optString("methodId");
            String channel = obj.optString("channel");
            String adUnitId = obj.optString("adUnitId");
            UniSdkUtils.i(TAG, "extendFunc-methodId: " + methodId);
            UniSdkUtils.i(TAG, "extendFunc-channel: " + channel);
            UniSdkUtils.i(TAG, "extendFunc-adUnitId: " + adUnitId);

            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.i(TAG, "methodId not found");
                return;
            }else if ("initSdk".equalsIgnoreCase(methodId) && getChannel().equals(channel)) {
                initTapjoyForExtendFunc(obj);
                return;
            }else if ("setBelowConsentAge".equalsIgnoreCase(methodId) && getChannel().equals(channel)) {
                boolean belowConsentAge = obj.optBoolean("belowConsentAge");
                // A missing belowConsentAge field reads as false.
                Tapjoy.getPrivacyPolicy().setBelowConsentAge(belowConsentAge ? TJStatus.TRUE : TJStatus.FALSE);
                return;
            }else if ("setHydraPubId".equalsIgnoreCase(methodId) && getChannel().equals(channel)) {
                mHydraPubId = obj.optString("hydraPubId");
                setUserID();
                UniSdkUtils.i(TAG, "extendFunc-hydraPubId: " + mHydraPubId);
                return;
            }

            // Calls that arrive before the connection are dropped, not queued.
            if(!Tapjoy.isConnected()){
                UniSdkUtils.w(TAG,"not init suc...");
                return;
            }
            if ("cmpOnUpdateConsent".equalsIgnoreCase(methodId)) {
                cmpOnUpdateConsent(obj);
                return;
            }

            if (TextUtils.isEmpty(adUnitId)) {
                UniSdkUtils.e(TAG,"adUnitId not found");
                return;
            }
        }catch (Exception e){
            UniSdkUtils.e(TAG,"pre process Exception="+e.toString());
            e.printStackTrace();
        }

        AdvUtil.process(jsonParams, this, this, "offerWall", "interstitial");
    }

    /**
     * notInEEA true grants consent whatever the vendor list says. Otherwise consent is granted
     * only when enabledVendors contains "s479". optString returns "" for a missing field, so a
     * missing list denies consent.
     */
    private void cmpOnUpdateConsent(JSONObject obj){
        if (!Tapjoy.isConnected()){
            return;
        }
        boolean notInEEA = obj.optBoolean("notInEEA");
        UniSdkUtils.d(TAG, "notInEEA: " + notInEEA);

        if (notInEEA){
            Tapjoy.getPrivacyPolicy().setUserConsent(TJStatus.TRUE);
        }else{
            final String vendorListStr = obj.optString("enabledVendors");
            UniSdkUtils.d(TAG,"cmpOnUpdateConsent enabledVendors: "+vendorListStr);
            boolean allow = vendorListStr != null && vendorListStr.contains("s479");
            if(allow){
                Tapjoy.getPrivacyPolicy().setUserConsent(TJStatus.TRUE);
            }else{
                Tapjoy.getPrivacyPolicy().setUserConsent(TJStatus.FALSE);
            }
        }
    }

    /**
     * adType is ignored: offer-wall and interstitial units share one placement implementation.
     */
    @Override
    public AdCommonInterface newAdv(String adUnitId, String adType) {
        return new TapjoyOwImpl(this,adUnitId);
    }

    @Override
    public void sdkOnStart(){
        // Tapjoy is told of the start after the base class and of the stop before it, so its
        // activity calls sit inside the framework's own.
        super.sdkOnStart();
        if(myCtx instanceof Activity) {
            Tapjoy.onActivityStart((Activity) myCtx);
        }
    }

    @Override
    public void sdkOnStop(){
        if(myCtx instanceof Activity) {
            Tapjoy.onActivityStop((Activity) myCtx);
        }
        super.sdkOnStop();
    }

    /**
     * One per ad unit. It keeps the placement from the latest load, which show then uses. The weak
     * reference keeps the listener from holding the SDK alive; ref.get() can return null once it
     * is collected.
     */
    static class TapjoyOwImpl implements AdCommonInterface{
        private WeakReference<SdkTapjoy> ref;
        private String adUnitId;
        private TJPlacement tjPlacement;

        TapjoyOwImpl(SdkTapjoy sdk,String unitId){ref = new WeakReference<SdkTapjoy>(sdk);adUnitId = unitId;}

        @Override
        public void load(final AdUnit adUnit) {
            UniSdkUtils.i(TAG, "load adUnit: "+adUnit.toString());
            UniSdkUtils.i(TAG, "load mSetUserIDSuc="+ sSetUserIDSuc);
            // Loads are refused until the user ID is registered. Each refusal retries setUserID
            // and reports onAdFailedToLoad with -999. Because the retry is asynchronous, only a
            // later load can succeed.
            if(!sSetUserIDSuc){
                UniSdkUtils.w(TAG,"load SetUserIDFailure");
                setUserID();
                AdvUtil.onAdCallback(ref.get(),"onAdFailedToLoad", adUnitId, adUnit, -999, "");
                return;
            }
            String aid = SdkMgr.getInst().getPropStr("USERINFO_AID");
            String hostid = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
            String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
            UniSdkUtils.i(TAG, "userID: "+aid + "-" + hostid + "-" + uid + "-" +mHydraPubId);
            // Unlike the check above, this returns without any callback.
            if(!Tapjoy.isConnected()){
                UniSdkUtils.w(TAG,"not init suc...");
                return;
            }

            TJPlacementListener listener = new TJPlacementListener() {
                /**
                 * 请求内容成功
                 */
                @Override
                public void onRequestSuccess(TJPlacement tjPlacement) {
                    // Only logged: a load counts as successful at onContentReady, not here.
                    UniSdkUtils.i(TAG, "onRequestSuccess isContentAvailable: "+tjPlacement.isContentAvailable());
                }

                /**
                 * 请求内容失败
                 */
                @Override
                public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                    UniSdkUtils.e(TAG, "onRequestFailure: "+tjPlacement+", "+tjError);
                    AdvUtil.onAdCallback(ref.get(),"onAdFailedToLoad", adUnitId, adUnit, tjError.code, tjError.message);
                }

                /**
                 * 内容准备好了，可以播放了
                 */
                @Override
                public void onContentReady(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onContentReady: "+placement);
                    AdvUtil.onAdCallback(ref.get(),"onAdLoaded", adUnitId, adUnit, -999, "");
                }

                /**
                 * content 出现了
                 */
                @Override
                public void onContentShow(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onContentShow: "+placement);
                    // Show time is marked before onAdOpened, so handlers of that callback can read
                    // it.
                    adUnit.markShowTime();
                    AdvUtil.onAdCallback(ref.get(),"onAdOpened", adUnitId, adUnit, -999, "");
                }

                /**
                 * content 已经被关闭了
                 */
                @Override
                public void onContentDismiss(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onContentDismiss: "+placement);
                    AdvUtil.onAdCallback(ref.get(),"onAdClosed", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                    UniSdkUtils.i(TAG, "onPurchaseRequest: "+tjPlacement+", "+tjActionRequest+", "+s);
                    // Purchase and reward requests are marked completed at once and nothing else
                    // is done with them.
                    tjActionRequest.completed();
                }

                /**
                 * 奖励回调
                 */
                @Override
                public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                    UniSdkUtils.i(TAG, "onRewardRequest: "+tjPlacement+", "+tjActionRequest+", "+s+", "+i);
                    tjActionRequest.completed();
                }

                /**
                 * content 被点击
                 */
                @Override
                public void onClick(TJPlacement placement) {
                    UniSdkUtils.i(TAG, "onClick: "+placement);
                    AdvUtil.onAdCallback(ref.get(),"onAdClicked", adUnitId, adUnit, -999, "");
                }
            };
            UniSdkUtils.i(TAG, "load adUnitId: "+adUnitId);
            // Each load replaces tjPlacement, so show always uses the most recent request.
            tjPlacement = Tapjoy.getPlacement(adUnitId, listener);
            tjPlacement.requestContent();
        }

        @Override
        public boolean show(AdUnit adUnit) {
            UniSdkUtils.i(TAG, "show adUnit: "+adUnit.toString());
            if(tjPlacement == null){
                UniSdkUtils.i(TAG, "show tjPlacement is null");
                AdvUtil.onAdCallback(ref.get(),"onAdFailedToShow", adUnitId, adUnit, -1, "ad not load");
               return false;
            }
            if(!tjPlacement.isContentReady()){
                UniSdkUtils.i(TAG, "show tjPlacement is not ContentReady");
                AdvUtil.onAdCallback(ref.get(),"onAdFailedToShow", adUnitId, adUnit, -1, "ad not load");
                return false;
            }
            UniSdkUtils.i(TAG, "show showContent");
            tjPlacement.showContent();
            return true;
        }
    }

    /**
     * Maps alternate callback names onto the adv2 names, for example "onAdPresent" to "onAdOpened"
     * and "onAdFailed" to "onAdFailedToLoad". Null or empty input gives "", and names it does not
     * know come back unchanged.
     */
    private static String getCallbackMethodId(String cutCallbackName){
        if(TextUtils.isEmpty(cutCallbackName)) return "";
        if(cutCallbackName.equalsIgnoreCase("onAdPresent")) return "onAdOpened";
        else if(cutCallbackName.equalsIgnoreCase("onAdDismissed")) return "onAdClosed";
        else if(cutCallbackName.equalsIgnoreCase("onAdFailed")) return "onAdFailedToLoad";
        else if("onAdDismissed".equalsIgnoreCase(cutCallbackName)) return "onAdClosed";
        return cutCallbackName;
    }
}
