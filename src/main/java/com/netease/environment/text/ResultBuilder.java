/*
 * Serializes filter results into JSON strings. If JSONObject throws, both builders fall back to
 * buildError, which keeps the caller's tag so the answer can still be matched.
 */
package com.netease.environment.text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The JSON results of replaceWords. Each holds "code" and "tag", which callers branch on.
 */
public class ResultBuilder {
    private static final String TAG = "ResultBuilder";

    public static String buildMatchResult(int code, String text, List<String> keys, String tag) {
        try {
            return new JSONObject().put("code", code).put("text", text).put("keys", new JSONArray(keys)).put("tag", tag).toString();
        } catch (JSONException e) {
            return buildError(e, tag);
        }
    }

    public static String buildStatus(int code, String message, String id, String tag) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("id", id).put("tag", tag).toString();
        } catch (JSONException e) {
            return buildError(e, tag);
        }
    }

    /**
     * Answers code 500 with the exception's text; String.valueOf turns a null exception into
     * "null". If even these puts fail, the object is returned as far as it got, at worst "{}".
     */
    public static String buildError(Exception e, String tag) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", 500).put("message", String.valueOf(e)).put("tag", tag);
        } catch (JSONException ex) {
            Logger.error(TAG, "build error result: " + ex);
        }
        return result.toString();
    }
}
