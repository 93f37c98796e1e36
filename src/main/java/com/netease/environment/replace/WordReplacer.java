/*
 * Masks matched words by running each cached pattern over a comparison string dest and blanking
 * the code points of src that sit at the same code point positions. replaceWords first requires
 * both strings to have equal code point counts. It then flags the dest chars covered by any match,
 * turns those flags into per-code-point flags, and rebuilds src with each run of flagged points
 * collapsed into one mask value. The outcome is a ResultBuilder string whose code and tag show
 * which path ended the call, and thread interruption is polled so a caller can cut a long scan
 * short.
 */
package com.netease.environment.replace;

import android.content.Context;

import com.netease.environment.pattern.PatternCache;
import com.netease.environment.text.ResultBuilder;
import com.netease.environment.text.Logger;
import com.netease.environment.text.StringConverter;
import com.netease.environment.prefs.EnvironmentSettings;
import com.netease.environment.prefs.ErrorReporter;
import com.netease.environment.regex.Matcher;
import com.netease.environment.regex.Pattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WordReplacer {
    private static final String TAG = "c";

    /**
     * Returns 206/R_1 on a length mismatch, 100/R_6 or R_2 when interrupted, 200/R_4 when nothing
     * is masked, 206/R_3 with the masked text and matched keys, and an error result with R_5 on an
     * exception outside the per-pattern guard.
     */
    public static String replaceWords(Context context, String src, String dest) {
        String convertedSrc = src;
        if (EnvironmentSettings.isUnEnabled()) {
            convertedSrc = StringConverter.convert(src);
        }
        // Counts are in code points, so a surrogate pair counts once: convertedSrc "a😀" and dest
        // "ab" both give 2 and the call goes on.
        int srcLength = Character.codePointCount(convertedSrc, 0, convertedSrc.length());
        int destLength = Character.codePointCount(dest, 0, dest.length());
        if (srcLength != destLength) {
            Logger.debug(TAG, "source length:" + srcLength + " format length:" + destLength);
            // On a mismatch the whole text is replaced by one mask value and the key list is
            // empty.
            return ResultBuilder.buildMatchResult(206, EnvironmentSettings.getMaskValue(), new ArrayList<String>(), "R_1");
        }
        try {
            Logger.debug(TAG, "replace words fast mode");
            if (Thread.interrupted()) {
                return ResultBuilder.buildStatus(100, "time out", "-1", "R_6");
            }
            Map<String, Pattern> patternMap = PatternCache.getPatterns(context);
            // Indexed by char offset in dest, because match offsets are char offsets; a 1 means
            // some match of any pattern covered that char, and overlapping matches just set it
            // again.
            int[] resultPosition = new int[dest.length()];
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, Pattern> entry : patternMap.entrySet()) {
                String key = "";
                try {
                    key = entry.getKey();
                    Pattern pattern = entry.getValue();
                    boolean notFound = true;
                    // Both branches flag positions the same way; isReady only picks between a list
                    // of matches and a find loop.
                    if (EnvironmentSettings.isReady()) {
                        List<Matcher> matchers = pattern.matchers(dest);
                        if (matchers != null && matchers.size() > 0) {
                            notFound = false;
                            for (Matcher matcher : matchers) {
                                int start = matcher.start(), end = matcher.end();
                                String group = matcher.group();
                                Logger.debug(TAG, "pcre the regex " + key + " matches " + group + " at " + start + " to " + end);
                                // Empty matches and ranges past the end of dest are skipped, so no
                                // write falls outside resultPosition.
                                if (start >= 0 && end > start && dest.length() >= end) {
                                    for (int i = start; i < end; i++) {
                                        resultPosition[i] = 1;
                                    }
                                }
                                if (Thread.interrupted()) {
                                    return ResultBuilder.buildStatus(100, "time out", "-1", "R_2");
                                }
                            }
                        }
                    } else {
                        Matcher currentMatcher = pattern.matcher(dest);
                        while (currentMatcher.find()) {
                            notFound = false;
                            int start = currentMatcher.start(), end = currentMatcher.end();
                            String group = currentMatcher.group();
                            Logger.debug(TAG, "jdk the regex " + key + " matches " + group + " at " + start + " to " + end);
                            if (start >= 0 && end > start && dest.length() >= end) {
                                for (int i = start; i < end; i++) {
                                    resultPosition[i] = 1;
                                }
                            }
                            if (Thread.interrupted()) {
                                return ResultBuilder.buildStatus(100, "time out", "-1", "R_2");
                            }
                        }
                    }
                    // A key is recorded once per pattern that matched at least once, even if none
                    // of its ranges passed the bounds check.
                    if (notFound) {
                        continue;
                    }
                    list.add(key);
                } catch (Exception e) {
                    Logger.error(TAG, "exception when run in replace words, pattern key: " + key + " content: " + dest + " and exception:" + e);
                }
            }

            // Mask the code points of src whose counterparts in dest were matched; a run of masked points gets one mask value
            StringBuilder convertResult = new StringBuilder();
            int destIndex = 0, srcIndex = 0;
            // skipArea has one slot per code point, while destIndex and srcIndex advance
            // separately in chars, so surrogate pairs in either string keep the two strings
            // aligned by code point.
            int[] skipArea = new int[destLength];
            char[] contentChar = src.toCharArray();
            int previousSkip = 0;
            for (int i = 0; i < destLength; ++i) {
                int currentCodePoint = Character.codePointAt(dest, destIndex);
                int charCount = Character.charCount(currentCodePoint);
                // Only the flag on the first char of a dest code point decides whether that code
                // point is masked.
                if (resultPosition[destIndex] == 1) {
                    if (currentCodePoint == Character.codePointAt(dest, destIndex)) {
                        skipArea[i] = 1;
                    }
                }
                destIndex += charCount;
                // Characters are copied from the original src, not convertedSrc, so the output
                // keeps src's own characters outside masked runs.
                currentCodePoint = Character.codePointAt(src, srcIndex);
                charCount = Character.charCount(currentCodePoint);
                if (skipArea[i] == 1) {
                    // previousSkip is the flag of the code point before. For dest "abcd" with
                    // "bc" matched and src "wxyz", the output is "w", one mask value, then "z".
                    if (previousSkip == 0) {
                        convertResult.append(EnvironmentSettings.getMaskValue());
                    }
                } else {
                    convertResult.append(String.valueOf(Arrays.copyOfRange(contentChar, srcIndex, srcIndex + charCount)));
                }
                srcIndex = srcIndex + charCount;
                previousSkip = skipArea[i];
            }
            String sourceDelivered = convertResult.toString();
            // With no flags set the rebuilt string equals src and the call reports pass; otherwise
            // it returns the masked text with the matched keys.
            return src.equals(sourceDelivered) ? ResultBuilder.buildStatus(200, "pass", "-1", "R_4") : ResultBuilder.buildMatchResult(206, sourceDelivered, list, "R_3");

        } catch (Exception e) {
            ErrorReporter.report(e, "fast");
            Logger.error(TAG, "exception when run in replace words fast mode，exception:" + e.toString());
            return ResultBuilder.buildError(e, "R_5");
        }
    }
}
