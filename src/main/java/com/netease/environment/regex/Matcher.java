/*
 * Wraps java.util.regex matching in two modes: stepping through a live matcher with find(), or
 * holding one fixed MatchResult, for which find() always returns false.
 */
package com.netease.environment.regex;

import java.util.regex.MatchResult;

/**
 * Either steps through the matches with find(), or stands fixed on one match.
 */
public class Matcher {
    private final java.util.regex.Matcher matcher;
    private MatchResult match;

    Matcher(java.util.regex.Matcher matcher) {
        this.matcher = matcher;
    }

    Matcher(MatchResult match) {
        this.matcher = null;
        this.match = match;
    }

    public boolean find() {
        if (matcher == null || !matcher.find()) {
            return false;
        }
        match = matcher.toMatchResult();
        return true;
    }

    /**
     * start(), end() and group() need a match: on a stepping Matcher, find() must first have
     * returned true, or match is still null.
     */
    public int start() {
        return match.start();
    }

    public int end() {
        return match.end();
    }

    public String group() {
        return match.group();
    }
}
