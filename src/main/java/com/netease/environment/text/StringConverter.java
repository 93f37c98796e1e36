/*
 * Folds text for matching, turning each code point into exactly one code point. The steps run in
 * this order: full width to half width, then traditional to simplified, then lower case. Each step
 * runs only while its EnvironmentSettings switch is on, and the switches are read once per call.
 */
package com.netease.environment.text;

import android.icu.text.Transliterator;

import com.netease.environment.prefs.EnvironmentSettings;

/**
 * Normalizes a text one code point for one code point, so that it still pairs with the original.
 */
public class StringConverter {
    private static Transliterator t2s;

    public static String convert(String src) {
        boolean f2h = EnvironmentSettings.isF2hEnabled();
        boolean t2sEnabled = EnvironmentSettings.isT2sEnabled();
        boolean lu = EnvironmentSettings.isLuEnabled();
        StringBuilder builder = new StringBuilder(src.length());
        // Steps by code point rather than by char, so a surrogate pair is handled as one
        // character.
        for (int i = 0; i < src.length(); ) {
            int codePoint = src.codePointAt(i);
            i += Character.charCount(codePoint);
            if (f2h) {
                codePoint = toHalfWidth(codePoint);
            }
            if (t2sEnabled) {
                codePoint = toSimplified(codePoint);
            }
            if (lu) {
                codePoint = Character.toLowerCase(codePoint);
            }
            builder.appendCodePoint(codePoint);
        }
        return builder.toString();
    }

    // 全角转半角
    private static int toHalfWidth(int codePoint) {
        if (codePoint == 0x3000) {
            return ' ';
        }
        // Full-width ASCII U+FF01–FF5E moves down by 0xFEE0 to U+0021–007E: U+FF21 becomes 0x41
        // 'A', which lower-casing then turns into 'a'.
        if (codePoint >= 0xFF01 && codePoint <= 0xFF5E) {
            return codePoint - 0xFEE0;
        }
        return codePoint;
    }

    // 繁体转简体，结果不是单个码点时保持原样
    private static synchronized int toSimplified(int codePoint) {
        // The transliterator is created on first use; the method is synchronized because the
        // instance is static and shared.
        if (t2s == null) {
            t2s = Transliterator.getInstance("Traditional-Simplified");
        }
        String result = t2s.transliterate(new String(Character.toChars(codePoint)));
        if (result.codePointCount(0, result.length()) != 1) {
            return codePoint;
        }
        return result.codePointAt(0);
    }
}
