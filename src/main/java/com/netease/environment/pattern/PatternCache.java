/*
 * Loads the filter's named regular expressions from a JSON file and keeps the compiled map in
 * static fields shared by every caller. Each call rebuilds the file path from the current data
 * path, and rereads the file only when a stamp made of path, modification time and length differs
 * from the last one.
 */
package com.netease.environment.pattern;

import android.content.Context;
import android.text.TextUtils;

import com.netease.environment.prefs.EnvironmentSettings;
import com.netease.environment.regex.Pattern;
import com.netease.environment.text.Logger;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The filter's patterns, read from patterns.json ({"key": "regular expression"}) in the data path,
 * or in the files dir while the data path is empty. They are compiled once and kept until the
 * file changes.
 */
public class PatternCache {
    private static final String TAG = "PatternCache";
    private static final String FILE_NAME = "patterns.json";

    /**
     * Null until a file is read, so the first call that finds the file always loads it; it goes
     * back to null when the file disappears.
     */
    private static String cachedStamp;
    private static Map<String, Pattern> cached = Collections.emptyMap();

    public static synchronized Map<String, Pattern> getPatterns(Context context) {
        String dataPath = EnvironmentSettings.getDataPath();
        File dir = TextUtils.isEmpty(dataPath) ? context.getFilesDir() : new File(dataPath);
        File file = new File(dir, FILE_NAME);
        if (!file.isFile()) {
            cachedStamp = null;
            cached = Collections.emptyMap();
            return cached;
        }
        String stamp = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        if (stamp.equals(cachedStamp)) {
            return cached;
        }
        Map<String, Pattern> patterns = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // A value that fails to read or compile is logged and skipped, so the rest
                    // still load: the test's "(" entry drops out while word and number stay.
                    patterns.put(key, Pattern.compile(json.getString(key)));
                } catch (Exception e) {
                    Logger.error(TAG, "pattern " + key + " does not compile: " + e);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "read " + file + " failed: " + e);
        }
        // The stamp is stored even after a failed read, so the same broken file is not read again
        // until its time or length changes.
        cachedStamp = stamp;
        cached = patterns;
        return cached;
    }
}
