/*
 * Request data for one ad call. showTime stays 0 until markShowTime records the current epoch
 * milliseconds, and toString prints all three values.
 */
package com.netease.ntunisdk.adv2;

/**
 * One ad unit of a load or show request.
 */
public class AdUnit {
    final String adUnitId;
    final String adType;
    private long showTime;

    AdUnit(String adUnitId, String adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    public void markShowTime() {
        showTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "AdUnit{adUnitId=" + adUnitId + ", adType=" + adType + ", showTime=" + showTime + "}";
    }
}
