/*
 * Runs WordReplacer.replaceWords under Robolectric against a patterns file the test writes itself,
 * with every text converter on and "***" as the mask. It checks the result's tag, code, text and
 * keys. It also checks that EnvironmentSettings values persist across a simulated restart, and
 * that masks land on the original characters after conversion.
 */
package com.netease.environment.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.environment.prefs.EnvironmentSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WordReplacerTest {
    private Application app;
    private File patterns;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EnvironmentSettings.setAppContext(app);
        EnvironmentSettings.setUnEnabled(true);
        EnvironmentSettings.setF2hEnabled(true);
        EnvironmentSettings.setT2sEnabled(true);
        EnvironmentSettings.setLuEnabled(true);
        EnvironmentSettings.setMaskValue("***");
        EnvironmentSettings.setReady(false);
        // the data path is empty: the patterns lie in the files dir
        EnvironmentSettings.setDataPath("");
        patterns = new File(app.getFilesDir(), "patterns.json");
        // The "(" entry fails to compile and PatternCache skips it, so only word and number take
        // part.
        writePatterns("{\"word\": \"ab\", \"number\": \"\\\\d+\", \"broken\": \"(\"}");
    }

    private void writePatterns(String json) throws Exception {
        long before = patterns.lastModified();
        Files.write(patterns.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Moves the modification time at least two seconds forward, so PatternCache's stamp
        // changes on every write and the new patterns are read again.
        patterns.setLastModified(Math.max(before + 2000, System.currentTimeMillis()));
    }

    private static void setField(String name, Object value) throws Exception {
        // Sets a private static field by reflection, bypassing the setter.
        Field field = EnvironmentSettings.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private JSONObject replace(String src, String dest) throws Exception {
        return new JSONObject(WordReplacer.replaceWords(app, src, dest));
    }

    @Test
    public void persistedValuesSurviveRestartAndFallBackToFieldWhileNotStored() throws Exception {
        // With the preferences cleared, the getters are expected to fall back to the field values.
        app.getSharedPreferences("environment_settings", 0).edit().clear().commit();
        setField("maskValue", "@@");
        setField("luEnabled", true);
        assertEquals("@@", EnvironmentSettings.getMaskValue());
        assertTrue(EnvironmentSettings.isLuEnabled());

        EnvironmentSettings.setMaskValue("##");
        EnvironmentSettings.setLuEnabled(false);
        EnvironmentSettings.setDataPath("/data/filter");
        // a restart puts the fields back to their initial values
        setField("maskValue", "***");
        setField("luEnabled", true);
        setField("dataPath", "");
        assertEquals("##", EnvironmentSettings.getMaskValue());
        assertFalse(EnvironmentSettings.isLuEnabled());
        assertEquals("/data/filter", EnvironmentSettings.getDataPath());
    }

    @Test
    public void matchMasksEachRunOnBothPaths() throws Exception {
        for (boolean ready : new boolean[]{false, true}) {
            EnvironmentSettings.setReady(ready);
            // 'ab' matches at 1–3 and 4–6 and '\d+' at 6–8 (end exclusive). The touching spans 4–8
            // are expected to become one "***", giving x***y***z on both the ready and the
            // not-ready path.
            JSONObject result = replace("xabyab12z", "xabyab12z");
            assertEquals("R_3", result.getString("tag"));
            assertEquals(206, result.getInt("code"));
            assertEquals("x***y***z", result.getString("text"));
            assertEquals(2, result.getJSONArray("keys").length());
        }
    }

    @Test
    public void noMatchPassesAndUnequalLengthsGiveMask() throws Exception {
        JSONObject pass = replace("hello", "hello");
        assertEquals("R_4", pass.getString("tag"));
        assertEquals(200, pass.getInt("code"));

        // Source and dest differ in length, and the whole text is expected back as the mask alone.
        JSONObject unequal = replace("hello", "hell");
        assertEquals("R_1", unequal.getString("tag"));
        assertEquals("***", unequal.getString("text"));
    }

    /**
     * Conversion is used to find matches, but the text keeps the source's own characters: 'ＸＡＢＹ'
     * folds to 'xaby', 'ab' matches at 1–3, and 'Ｘ' and 'Ｙ' come back full width.
     */
    @Test
    public void convertedSourceStillPairsWithDest() throws Exception {
        // full-width and upper case
        assertEquals("Ｘ***Ｙ", replace("ＸＡＢＹ", "xaby").getString("text"));
        assertEquals("X***Y", replace("XABY", "xaby").getString("text"));
        // traditional to simplified
        writePatterns("{\"word\": \"汉语\"}");
        // '漢語書' converts to '汉语书' and the new pattern matches its first two characters, so only
        // those are masked and '書' stays traditional.
        assertEquals("***書", replace("漢語書", "汉语书").getString("text"));
    }
}
