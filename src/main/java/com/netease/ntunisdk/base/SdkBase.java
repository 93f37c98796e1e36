/*
 * Base for a channel plug-in. It keeps feature switches and string props in per-instance maps and
 * forwards JSON replies to the game's listener. It leaves login, order checks and extendFunc to
 * subclasses. Creating any instance registers it with SdkMgr, so SdkMgr returns the one built
 * last.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A channel plug-in. The game sets props and features on it and gets its replies through the
 * OnExtendFuncListener it sets.
 */
public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";

    protected Context myCtx;
    private final Map<String, Boolean> features = new HashMap<>();
    private final Map<String, String> props = new HashMap<>();
    private OnExtendFuncListener extendFuncListener;

    public SdkBase(Context context) {
        myCtx = context;
        SdkMgr.setInst(this);
    }

    public void setFeature(String feature, boolean on) {
        features.put(feature, on);
    }

    public boolean hasFeature(String feature) {
        // An unset feature reads as false.
        Boolean on = features.get(feature);
        return on != null && on;
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    // 缺省或不是数字时返回 defValue
    public int getPropInt(String key, int defValue) {
        try {
            // A missing key passes null to parseInt, which throws NumberFormatException, so it
            // falls back the same way as non-numeric text: "12" gives 12, "abc" gives defValue.
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        extendFuncListener = listener;
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, "extendFuncCall: " + json);
        // With no listener set, the reply is only logged.
        if (extendFuncListener != null) {
            extendFuncListener.onExtendFuncCall(json);
        }
    }

    // 游戏登录成功后由游戏调用
    public void ntGameLoginSuccess() {
        // This is the entry point the game calls; subclasses put their own handling in
        // gameLoginSuccess.
        gameLoginSuccess();
    }

    public void sdkOnStart() {
        UniSdkUtils.d(TAG, "sdkOnStart");
    }

    public void sdkOnStop() {
        UniSdkUtils.d(TAG, "sdkOnStop");
    }

    public abstract String getChannel();

    public abstract void init(OnFinishInitListener listener);

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    protected abstract void gameLoginSuccess();

    public abstract void extendFunc(String jsonParams);
}
