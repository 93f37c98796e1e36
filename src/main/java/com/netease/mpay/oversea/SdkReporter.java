package com.netease.mpay.oversea;

import com.netease.mpay.oversea.widget.util.Logger;

/**
 * Reports SDK events; each report is tagged with the language last set.
 */
public class SdkReporter {
    private static GameLanguage language = GameLanguage.EN;

    public static void setLanguage(GameLanguage lang) {
        language = lang;
    }

    public static void onSkinChanged() {
        Logger.log("report skin changed, language:" + language);
    }
}
