/*
 * Wraps a compiled java.util.regex.Pattern and hands out Matchers, either one that steps through
 * matches or a list fixed on each match.
 */
package com.netease.environment.regex;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled regular expression over java.util.regex.
 */
public class Pattern {
    private final java.util.regex.Pattern pattern;

    private Pattern(java.util.regex.Pattern pattern) {
        this.pattern = pattern;
    }

    public static Pattern compile(String regex) {
        return new Pattern(java.util.regex.Pattern.compile(regex));
    }

    // 逐个查找匹配
    public Matcher matcher(CharSequence text) {
        return new Matcher(pattern.matcher(text));
    }

    // 一次取出全部匹配，每个 Matcher 固定在自己的匹配上
    public List<Matcher> matchers(CharSequence text) {
        List<Matcher> list = new ArrayList<>();
        java.util.regex.Matcher matcher = pattern.matcher(text);
        // toMatchResult snapshots each match, so it stays fixed as the matcher moves on; "ab" in
        // "xabyab" gives two Matchers, at 1–3 and 4–6.
        while (matcher.find()) {
            list.add(new Matcher(matcher.toMatchResult()));
        }
        return list;
    }
}
