/*
 * Dispatches ad requests that arrive as JSON. process parses the methodId, checks the adType
 * against the types the caller supports, then loads or shows through one AdCommonInterface per
 * adUnitId, which the NewAdListener builds on first use. Results go back through onAdCallback,
 * which wraps them in JSON and calls the channel's extendFuncCall. The static ads map is guarded
 * by the class lock, which init also holds when it clears the map.
 */
package com.netease.ntunisdk.adv2;

import android.content.Context;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes the game's loadAd and showAd requests to one ad object per adUnitId, and sends the ad
 * callbacks back to the game.
 */
public class AdvUtil {
    private static final String TAG = "AdvUtil";
    private static final Map<String, AdCommonInterface> ads = new HashMap<>();

    public static synchronized void init(Context context) {
        ads.clear();
    }

    public static void process(String json, SdkBase sdk, NewAdListener listener, String... adTypes) {
        try {
            JSONObject obj = new JSONObject(json);
            String methodId = obj.optString("methodId");
            String adUnitId = obj.optString("adUnitId");
            String adType = obj.optString("adType");
            // optString gives "" for a missing key and the method name is compared ignoring case,
            // so "LOADAD" loads while a missing methodId is only warned about.
            boolean isLoad = "loadAd".equalsIgnoreCase(methodId);
            if (!isLoad && !"showAd".equalsIgnoreCase(methodId)) {
                UniSdkUtils.w(TAG, "unknown methodId: " + methodId);
                return;
            }
            AdUnit adUnit = new AdUnit(adUnitId, adType);
            if (!Arrays.asList(adTypes).contains(adType)) {
                // An unsupported type gets code -1 on the failure callback that matches the
                // request, before any ad object is created.
                onAdCallback(sdk, isLoad ? "onAdFailedToLoad" : "onAdFailedToShow", adUnitId, adUnit, -1, "adType not supported: " + adType);
                return;
            }
            AdCommonInterface ad;
            synchronized (AdvUtil.class) {
                ad = ads.get(adUnitId);
                // The first request for an id fixes its ad object; a later request for the same id
                // with another adType reuses that object.
                if (ad == null) {
                    ad = listener.newAdv(adUnitId, adType);
                    ads.put(adUnitId, ad);
                }
            }
            if (isLoad) {
                ad.load(adUnit);
            } else {
                ad.show(adUnit);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "process Exception=" + e);
        }
    }

    public static void onAdCallback(SdkBase sdk, String callbackName, String adUnitId, AdUnit adUnit, int code, String message) {
        if (sdk == null) {
            UniSdkUtils.w(TAG, "sdk is gone, drop " + callbackName);
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("methodId", callbackName);
            obj.put("channel", sdk.getChannel());
            obj.put("adUnitId", adUnitId);
            obj.put("adType", adUnit.adType);
            obj.put("code", code);
            obj.put("message", message);
            sdk.extendFuncCall(obj.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onAdCallback Exception=" + e);
        }
    }
}
