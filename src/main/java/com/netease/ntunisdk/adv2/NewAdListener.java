/*
 * Factory that AdvUtil calls once per new adUnitId to build its ad object.
 */
package com.netease.ntunisdk.adv2;

public interface NewAdListener {
    AdCommonInterface newAdv(String adUnitId, String adType);
}
