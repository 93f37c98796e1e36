/*
 * One ad object; AdvUtil calls load or show on it and ignores show's result.
 */
package com.netease.ntunisdk.adv2;

public interface AdCommonInterface {
    void load(AdUnit adUnit);

    boolean show(AdUnit adUnit);
}
