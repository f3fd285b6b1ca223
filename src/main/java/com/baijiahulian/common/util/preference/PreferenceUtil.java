/*
 * Reads and writes strings in a private SharedPreferences file named at construction.
 */
package com.baijiahulian.common.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in one SharedPreferences file.
 */
public class PreferenceUtil {

    private final SharedPreferences preferences;

    public PreferenceUtil(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply saves in the background and reports no failure, but the new value can be read
        // through getStringValue right away.
        preferences.edit().putString(key, value).apply();
    }
}
