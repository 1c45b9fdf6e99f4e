/*
 * Reads string and boolean values from JSON objects and falls back to a default when the key is
 * absent. getCopOrConfigString reads NorroViaManager's config, so init must have run first.
 */
package cn.norrovia.utils;

import cn.norrovia.core.NorroViaManager;

import com.eclipsesource.json.JsonObject;

public class ULTool {

    /**
     * The key's string from the SDK config, else the default.
     */
    public static String getCopOrConfigString(String key, String defaultValue) {
        return GetJsonVal(NorroViaManager.getConfig(), key, defaultValue);
    }

    /**
     * Returns the varargs array itself, so a caller passing an existing array gets that same array
     * back.
     */
    public static String[] getStrArray(String... strings) {
        return strings;
    }

    /**
     * A key present with a non-string value, JSON null included, makes minimal-json throw instead
     * of returning the default.
     */
    public static String GetJsonVal(JsonObject json, String key, String defaultValue) {
        return json.getString(key, defaultValue);
    }

    public static boolean GetJsonValBoolean(JsonObject json, String key, boolean defaultValue) {
        return json.getBoolean(key, defaultValue);
    }
}
