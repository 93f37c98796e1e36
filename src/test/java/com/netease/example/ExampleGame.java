/*
 * Drives the login SDK context, the text filter and an ad channel plug-in, in that order, each set
 * up from scratch with values a game would pass.
 */
package com.netease.example;

import android.app.Activity;
import android.provider.Settings;

import com.netease.environment.prefs.EnvironmentSettings;
import com.netease.environment.replace.WordReplacer;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.ntunisdk.SdkTapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A game's part, run under Robolectric with: mvn -B test -Dtest=ExampleGame
 * It asserts nothing; it prints what each part answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets ANDROID_ID before init, since SdkContextTest shows the device id is read once and
        // then kept.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        // login SDK: config, settings and session
        SdkContext context = SdkContext.getInstance();
        context.init(activity, "udid-1", GameConfig.genDefaultConfig("example_game", "google", GameLanguage.EN, false));
        System.out.println("game id: " + context.getGameId());
        System.out.println("language: " + context.getLanguage());
        System.out.println("first login: " + SdkContext.getSettings().isFirstLogin());
        System.out.println("device id: " + context.getDeviceId());

        // text filter: the patterns file lies in the data path
        File dataDir = new File(activity.getFilesDir(), "filter");
        dataDir.mkdirs();
        EnvironmentSettings.setAppContext(activity);
        // A non-empty data path makes PatternCache look in this directory instead of the files
        // dir.
        EnvironmentSettings.setDataPath(dataDir.getPath());
        Files.write(new File(dataDir, "patterns.json").toPath(),
                "{\"rude\": \"darn\", \"digits\": \"\\\\d{4,}\"}".getBytes(StandardCharsets.UTF_8));
        // With lower-casing on, the source folds to exactly the dest; 'darn' and the seven-digit
        // run 5551234 are what the two patterns can match.
        System.out.println("replaceWords: " + WordReplacer.replaceWords(activity, "Oh DARN, call 5551234", "oh darn, call 5551234"));

        // ad channel plug-in
        SdkTapjoy sdk = new SdkTapjoy(activity);
        // Every reply the plug-in passes to extendFuncCall reaches this listener and is printed.
        sdk.setExtendFuncListener(json -> System.out.println("reply: " + json));
        sdk.setPropStr("APP_KEY", "example-key");
        sdk.setPropStr("USERINFO_AID", "aid1");
        sdk.setPropStr("USERINFO_UID", "uid1");
        sdk.setPropStr("USERINFO_HOSTID", "host1");
        sdk.init(code -> System.out.println("finishInit: " + code));
        // A channel-specific method passed as JSON through extendFunc, before the login is marked
        // done.
        sdk.extendFunc("{\"methodId\":\"setHydraPubId\",\"channel\":\"tapjoy\",\"hydraPubId\":\"pub1\"}");
        // Marks the game login as done through SdkBase, which hands it on to the plug-in's
        // gameLoginSuccess.
        sdk.ntGameLoginSuccess();
        sdk.extendFunc("{\"methodId\":\"loadAd\",\"channel\":\"tapjoy\",\"adUnitId\":\"wall1\",\"adType\":\"offerWall\"}");
        sdk.extendFunc("{\"methodId\":\"showAd\",\"channel\":\"tapjoy\",\"adUnitId\":\"wall1\",\"adType\":\"offerWall\"}");
    }
}
