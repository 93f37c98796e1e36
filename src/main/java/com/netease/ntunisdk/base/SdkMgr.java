package com.netease.ntunisdk.base;

/**
 * Hands out the channel the game created last.
 */
public class SdkMgr {
    private static volatile SdkBase inst;

    static void setInst(SdkBase sdk) {
        inst = sdk;
    }

    public static SdkBase getInst() {
        return inst;
    }
}
