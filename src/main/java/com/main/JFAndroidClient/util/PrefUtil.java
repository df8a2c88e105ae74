/*
 * Stores app settings as strings in one private preferences file named config. Each call fetches
 * that file from the context passed in, so any Context of the app reaches the same values.
 */
package com.main.JFAndroidClient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写
 */
public class PrefUtil {
    private static final String NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(String key, String value, Context context) {
        // apply() writes to disk in the background, but getString sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeString(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }
}
