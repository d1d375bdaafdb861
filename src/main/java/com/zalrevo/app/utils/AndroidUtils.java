package com.zalrevo.app.utils;

import org.json.JSONObject;

/**
 * Lenient JSON readers. A null object, a missing key or a JSON null all give the default, so a
 * message with a missing "data" or "user" still parses.
 */
public class AndroidUtils {

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        return obj.optJSONObject(key);
    }

    public static String getJsonString(JSONObject obj, String key, String def) {
        if (obj == null || obj.isNull(key)) {
            return def;
        }
        return obj.optString(key, def);
    }

    public static int getJsonInt(JSONObject obj, String key, int def) {
        if (obj == null || obj.isNull(key)) {
            return def;
        }
        return obj.optInt(key, def);
    }
}
