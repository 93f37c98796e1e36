package com.netease.mpay.oversea;

/**
 * Languages the SDK can show. index() is what a saved Bundle keeps.
 */
public enum GameLanguage {
    EN(0), ZH_CN(1), ZH_TW(2), JA(3), KO(4);

    private final int index;

    GameLanguage(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }

    // 未知的序号按英文处理
    public static GameLanguage getInstance(int index) {
        for (GameLanguage language : values()) {
            if (language.index == index) {
                return language;
            }
        }
        return EN;
    }
}
