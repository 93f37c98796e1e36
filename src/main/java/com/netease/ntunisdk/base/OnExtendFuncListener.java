package com.netease.ntunisdk.base;

/**
 * The game's listener for the JSON replies a channel sends through extendFuncCall.
 */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
