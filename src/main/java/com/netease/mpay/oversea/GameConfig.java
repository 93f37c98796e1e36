/*
 * Plain holder for the settings a game passes in. Most fields are public and set directly. The
 * defaults are an empty jfGameId, both hidden flags false and an empty, mutable set of forbidden
 * channel ids.
 */
package com.netease.mpay.oversea;

import java.util.HashSet;
import java.util.Set;

/**
 * The config a game hands to the SDK. forbidChannels holds the login channel ids the game turns
 * off.
 */
public class GameConfig {
    public String gameId;
    public String jfGameId = "";
    public String appChannel;
    public String host;
    public GameLanguage language;
    public boolean debug;
    public boolean hiddenGuest = false;
    public boolean hiddenCloseBtn = false;
    /**
     * Game code adds to this set directly, as SdkContextTest does with LoginType ids and a bare 7.
     */
    public Set<Integer> forbidChannels = new HashSet<>();
    private boolean hiddenRegisterBirthdayCloseBtn = false;

    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        this.gameId = gameId;
        this.appChannel = appChannel;
        this.host = host;
        this.language = language;
        this.debug = debug;
    }

    /**
     * Same as the constructor, but with a fixed default host.
     */
    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        return new GameConfig(gameId, appChannel, "https://sdk.example", language, debug);
    }

    public boolean isHiddenCloseBtn() {
        return hiddenCloseBtn;
    }

    public boolean isHiddenRegisterBirthdayCloseBtn() {
        return hiddenRegisterBirthdayCloseBtn;
    }

    public void setHiddenRegisterBirthdayCloseBtn(boolean hidden) {
        this.hiddenRegisterBirthdayCloseBtn = hidden;
    }

    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }
}
