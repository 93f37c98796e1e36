/*
 * Holds the process-wide SDK state as one lazily created instance: the game configuration, the
 * SdkSettings and SessionState objects, device identifiers and the two debug flags. init stores
 * the udid and reads the first-open and first-login markers from stores keyed by the game id. It
 * then hands the configuration to setConfig, which replaces the stored configuration only when
 * updateConfig asks for it. A real configuration change resets the session and raises its
 * configChanged flag. saveState and restoreState copy the fields into and out of a Bundle so the
 * state survives activity recreation, and they pass the same Bundle to the settings and session
 * for their own keys.
 */
package com.netease.mpay.oversea.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.SdkReporter;
import com.netease.mpay.oversea.request.GuestRequest;
import com.netease.mpay.oversea.data.InitRequest;
import com.netease.mpay.oversea.data.model.InitResult;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.ChannelStore;
import com.netease.mpay.oversea.widget.DeviceUtils;
import com.netease.mpay.oversea.widget.util.Logger;

import java.util.Set;

public class SdkContext {

    public interface FailureCallback {
        void onFailure(int code, String errorMsg);
    }

    /**
     * The single shared instance, created on the first getInstance call; the static getSettings
     * and getSession accessors both go through it.
     */
    private static SdkContext instance;

    /**
     * clientDebug is set only from the configuration or a restored Bundle, while debugMode can
     * also be switched by setDebugMode; both are reported as "1" or "0" through toFlag.
     */
    private boolean clientDebug = false; // 代表客户端参数设置的debug
    private boolean debugMode = false; // 代表当前生效的debug

    private float scale = 1f; //缩放比例

    private String udid;
    private Context appContext;
    private SdkSettings settings;
    private SessionState session;

    private GameConfig gameConfig;
    private String deviceId; // 延迟读取
    private boolean deviceIdLoaded; // 标记延迟读取操作已经执行

    private ActivityHelper activityHelper;

    /**
     * The constructor already installs a default configuration built from empty strings, so a
     * first setConfig goes through the change comparison in updateConfig rather than its null
     * branch.
     */
    private SdkContext() {
        settings = new SdkSettings();
        session = new SessionState();
        gameConfig = GameConfig.genDefaultConfig("", "", GameLanguage.EN, false);
    }

    /**
     * Compares two raw sets regardless of order: both null counts as equal and exactly one null as
     * different; otherwise the sizes must match and every element of set2 must be in set1.
     * Example: {1,2} and {2,1} are the same, while {1,2} and {1,3} differ at element 3.
     */
    private static boolean isSameSet(Set set1, Set set2) {
        if (set1 == null && set2 == null) {
            return true;
        }
        if (set1 == null || set2 == null) {
            return false;
        }
        if (set1.size() == 0 && set2.size() == 0) {
            return true;
        }
        if (set1.size() != set2.size()) {
            return false;
        }
        for (Object o : set2) {
            if (!set1.contains(o)) {
                return false;
            }
        }
        return true;
    }

    public static SdkSettings getSettings() {
        return getInstance().settings;
    }

    /**
     * Creation happens under the class lock, the same lock init takes, so concurrent first calls
     * build only one instance.
     */
    public static SdkContext getInstance() {
        synchronized (SdkContext.class) {
            if (null == instance) {
                instance = new SdkContext();
            }
        }
        return instance;
    }

    public static SessionState getSession() {
        return getInstance().session;
    }

    public String getAppChannel() {
        if (gameConfig != null) {
            return gameConfig.appChannel;
        }
        return "";
    }

    public ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    public void setRequestPermissionRetry(boolean isRetry) {
        settings.enableRequestPermissionRetry = isRetry;
    }

    public void setSaveImage(boolean isSave) {
        settings.saveImage = isSave;
    }

    public boolean isDebug() {
        return debugMode;
    }

    public String getDebugFlag() {
        return toFlag(debugMode);
    }

    public String getGameId() {
        if (gameConfig != null) {
            return gameConfig.gameId;
        }
        return "";
    }

    public String getJfGameId() {
        if (null != gameConfig) {
            return gameConfig.jfGameId;
        }
        return "";
    }

    public GameLanguage getLanguage() {
        return settings.language;
    }

    public float getScale() {
        return scale;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isRequestPermission() {
        return settings.enableRequestPermission;
    }

    public boolean isHiddenGuest() {
        if (gameConfig == null) {
            return false;
        }
        return gameConfig.hiddenGuest;
    }

    public boolean isHiddenRegisterBirthdayCloseBtn() {
        return gameConfig.isHiddenRegisterBirthdayCloseBtn();
    }

    /**
     * A configuration counts as complete only when both gameId and appChannel are non-empty.
     */
    public boolean isConfigComplete() {
        return gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils.isEmpty(gameConfig.appChannel);
    }

    public boolean isConfigReady() {
        return gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils.isEmpty(gameConfig.appChannel);
    }

    /**
     * Requests are enabled only when the caller asks for them and the activity helper does not
     * disable them; activityHelper starts null, so initActivityHelper must have run first.
     */
    public void setRequestPermission(boolean isRequest) {
        settings.enableRequestPermission = isRequest && !activityHelper.isPermissionRequestDisabled();
    }

    /**
     * Looks the id up through the application context at most once: deviceIdLoaded stops repeat
     * lookups even when the result is empty, and the lookup needs appContext, which init sets.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId) && !deviceIdLoaded) {
            deviceId = DeviceUtils.getDeviceId(appContext);
            deviceIdLoaded = true;
        }
        return deviceId;
    }

    public String getClientDebugFlag() {
        return toFlag(clientDebug);
    }

    /**
     * Logging follows the requested value even when the session forbids switching; in that case
     * debugMode keeps its previous value.
     */
    public void setDebugMode(boolean debug) {
        Logger.setDebug(debug);
        if (!getSession().isDebugSwitchAllowed()) {
            return;
        }
        debugMode = debug;
    }

    // 返回 true 表示需要应用新配置
    private boolean updateConfig(GameConfig config) {
        // Null configurations are ignored. When a configuration is present, the guest and
        // close-button flags are copied into it at once, but a full replacement is requested only
        // when isConfigChanged finds a difference; then the session is reset and its configChanged
        // flag is raised.
        if (config == null) {
            return false;
        }
        if (gameConfig != null) {
            //guest相关配置直接更新
            gameConfig.hiddenGuest = config.hiddenGuest;
            gameConfig.hiddenCloseBtn = config.hiddenCloseBtn;
            gameConfig.setHiddenRegisterBirthdayCloseBtn(config.isHiddenRegisterBirthdayCloseBtn());
            if (isConfigChanged(config)) {
                getSession().reset();
                getSession().configChanged.set(true);
                return true;
            }
            return false;
        }
        // No current configuration exists, so the new one is taken as is.
        return true;
    }

    // 返回 true 表示该渠道可用
    public boolean isChannelForbidden(int channelId) {
        //游客登录不收setting限制
        if (channelId == LoginType.GUEST.getId()) {
            return true;
        }
        //28、29 与 NT_PASSPORT 使用同一开关
        if (channelId == LoginType.NT_PASSPORT.getId() || channelId == 28 || channelId == 29) {
            // The lookup below uses the NT_PASSPORT id for ids 28 and 29, so forbidding
            // NT_PASSPORT also reports them unavailable.
            channelId = LoginType.NT_PASSPORT.getId();
        }
        // Example: with forbidChannels {5}, channel 5 gives false and channel 6 gives true.
        return !gameConfig.forbidChannels.contains(channelId);
    }

    public boolean isRequestPermissionRetry() {
        return settings.enableRequestPermissionRetry;
    }

    /**
     * Holds both the instance lock and the class lock, so init cannot overlap getInstance's
     * creation step or setConfig on this instance. The first-open marker must be stored before
     * setConfig runs, because setConfig uses it to choose between defaults and stored state.
     */
    public synchronized void init(Activity activity, String udid, GameConfig config) {
        Logger.log("SDKContext init");
        synchronized (SdkContext.class) {
            this.udid = udid;

            hasEnoughMemory(activity);

            this.appContext = activity.getApplicationContext();
            settings.setFirstOpen(ChannelStore.isFirstOpen(appContext, config.gameId));

            InitRequest initRequest = new InitRequest(appContext, config.gameId);
            // The first-login value read here can be overwritten again inside setConfig.
            InitResult initResult = initRequest.getStateStore().read();
            settings.setFirstLogin(initResult.firstLogin);
            setConfig(activity, config);
        }
    }

    /**
     * Clears the cached init data for the current game id and returns the active host to the
     * default host.
     */
    public void clearCache(Context context) {
        InitRequest initRequest = new InitRequest(context, gameConfig.gameId);
        initRequest.getCacheStore().clear();
        settings.syncHost();
    }

    /**
     * The keys must match those read in restoreState. settings.saveState writes "host" again with
     * its current host, so the value restoreState later reads back for the configuration is
     * settings.host rather than defaultHost.
     */
    public void saveState(Bundle outState) {
        Logger.log("onSaveInstanceState:enter");
        if (outState == null) {
            return;
        }
        outState.putString("udid", udid);

        outState.putString("game_id", gameConfig.gameId);
        outState.putString("jf_game_id", gameConfig.jfGameId);
        outState.putString("app_channel", gameConfig.appChannel);

        outState.putBoolean("debug", debugMode);
        outState.putBoolean("client_debug", clientDebug);
        outState.putString("host", settings.defaultHost);
        outState.putInt("language", settings.language.index());
        settings.saveState(outState);
        session.saveState(outState);
    }

    /**
     * The first helper created is kept, and later activities do not replace it.
     */
    public synchronized void initActivityHelper(Activity activity) {
        if (activityHelper == null) {
            activityHelper = new ActivityHelper(activity);
        }
    }

    /**
     * Divides byte counts by one million and returns true when total memory is above 800 of those
     * units; below API level 17 the check uses available memory above 400 instead. A missing
     * ActivityManager counts as enough memory. Example: a totalMem of 3,000,000,000 gives 3000, so
     * the result is true.
     */
    public boolean hasEnoughMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long availMemSize = memoryInfo.availMem / 1000000;
            boolean boolAvailSize = availMemSize > 400;
            boolean boolTotalSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                long totalMemSize = memoryInfo.totalMem / 1000000;
                boolTotalSize = totalMemSize > 800;
            } else {
                boolTotalSize = boolAvailSize;
            }
            return boolTotalSize;
        } else {
            return true;
        }
    }

    /**
     * Returns early when updateConfig finds nothing that needs reloading. On a first open,
     * first-login is forced true and the permission-asked flag is cleared; otherwise both come
     * from the stored init state of the new game id. The config's debug value then becomes both
     * clientDebug and debugMode, overriding any earlier setDebugMode.
     */
    public synchronized void setConfig(Context context, GameConfig config) {
        if (!updateConfig(config)) {
            return;
        }
        this.gameConfig = config;
        if (settings.isFirstOpen()) {
            settings.setFirstLogin(true);
            settings.hasRequestPermission = false;
        } else {
            InitRequest initRequest = new InitRequest(context, config.gameId);
            InitResult initResult = initRequest.getStateStore().read();
            settings.setFirstLogin(initResult.firstLogin);
            settings.hasRequestPermission = initResult.hasRequestPermission;
        }
        settings.language = config.language;
        settings.setDefaultHost(config.host);
        clientDebug = config.debug;
        debugMode = clientDebug;
        Logger.setDebug(clientDebug);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * A real language change resets the session. Null is ignored entirely, and setting the current
     * language again only reports it to SdkReporter.
     */
    public void setLanguage(GameLanguage lang) {
        if (lang != null && lang != getSettings().language) {
            getSession().reset();
        }
        if (lang != null) {
            settings.language = lang;
            SdkReporter.setLanguage(lang);
        }
    }

    /**
     * Any difference in host, language, channel, game id, forbidden channel set or debug flag
     * counts as a change; guest and close-button flags are left out because updateConfig copies
     * them directly. The new config's host, appChannel and gameId are dereferenced, so they must
     * be non-null.
     */
    private boolean isConfigChanged(GameConfig config) {
        if (!config.host.equals(gameConfig.host)
                || config.language != gameConfig.language
                || !config.appChannel.equals(gameConfig.appChannel)
                || !config.gameId.equals(gameConfig.gameId)
                || !isSameSet(config.forbidChannels, gameConfig.forbidChannels)
                || config.debug != gameConfig.debug) {
            return true;
        }
        return false;
    }

    /**
     * A non-empty host turns settings.clientDebug on. The value is stored as skinPath, and a skin
     * change is reported only when a previous non-null path differs from it.
     */
    public void setHost(String host) {
        settings.clientDebug = !TextUtils.isEmpty(host);
        if (null != settings.skinPath && !settings.skinPath.equals(host)) {
            SdkReporter.onSkinChanged();
        }
        settings.skinPath = host;
    }

    /**
     * Missing keys fall back to empty ids and English. Forbidden channels and guest flags are not
     * in the Bundle, so the rebuilt GameConfig holds whatever its constructor sets for them.
     */
    public void restoreState(Bundle savedInstanceState) {
        Logger.log("onRestoreInstanceState:enter");
        if (savedInstanceState == null) {
            return;
        }
        udid = savedInstanceState.getString("udid", "");
        String gameId = savedInstanceState.getString("game_id", "");
        String jfGameId = savedInstanceState.getString("jf_game_id", "");
        String appChannel = savedInstanceState.getString("app_channel", "");
        String host = savedInstanceState.getString("host", "https://sdk.example");
        int language = savedInstanceState.getInt("language", GameLanguage.EN.index());
        debugMode = savedInstanceState.getBoolean("debug");
        clientDebug = savedInstanceState.getBoolean("client_debug");

        settings.restoreState(savedInstanceState);
        session.restoreState(savedInstanceState);

        gameConfig = new GameConfig(gameId, appChannel, host, GameLanguage.getInstance(language), clientDebug);
        gameConfig.setJfGameId(jfGameId);
    }

    /**
     * Returns true when either the configuration's close-button flag or the session's check for
     * this request is true.
     */
    public boolean isCloseVisible(GuestRequest request) {
        return this.gameConfig.isHiddenCloseBtn() || getSession().shouldHideClose(request);
    }

    private String toFlag(boolean value) {
        return value ? "1" : "0";
    }
}
