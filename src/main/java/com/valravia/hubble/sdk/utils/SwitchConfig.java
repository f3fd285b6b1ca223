/*
 * Holds a remote switch configuration parsed from a JSON string and answers boolean and int
 * lookups keyed by the Config enum. Each lookup falls back to a default when no config has been
 * loaded or the key is absent or can't be read as the asked type. The parsed object is a single
 * static field, replaced wholesale on each successful update.
 */
package com.valravia.hubble.sdk.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchConfig {

    private static JSONObject mSwitchConfig;

    public static void updateSwitchConfig(String configString) {
        Logger.d("updateSwitchConfig json:" + configString);

        // Null or empty input keeps the current config.
        if(TextUtils.isEmpty(configString)) {
            return;
        }

        try {
            // On a parse error the previous config stays in place and the error is reported.
            mSwitchConfig = new JSONObject(configString);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashHandler.report("updateSwitchConfig exception", e);
        }
    }

    public static String getConfigString() {
        return mSwitchConfig != null ? mSwitchConfig.toString() : null;
    }

    /**
     * The caller's default wins over the enum default here; opt uses the enum default instead.
     */
    public static boolean optOrDefault(Config key, boolean defaultValue) {
        if (mSwitchConfig == null) {
            return defaultValue;
        }
        return mSwitchConfig.optBoolean(key.getValue(), defaultValue);
    }

    public static boolean opt(Config key) {
        if (mSwitchConfig == null) {
            return key.getDefault();
        }
        return mSwitchConfig.optBoolean(key.getValue(), key.getDefault());
    }

    public static int optIntOrDefault(Config key, int defaultValue) {
        if (mSwitchConfig == null) {
            return defaultValue;
        }
        return mSwitchConfig.optInt(key.getValue(), defaultValue);
    }

    public static int optInt(Config key) {
        if (mSwitchConfig == null) {
            return key.getIntDefault();
        }
        return mSwitchConfig.optInt(key.getValue(), key.getIntDefault());
    }

    /**
     * Each constant sets only one default: boolean constants keep an int default of 0 and int
     * constants a boolean default of false, so e.g. optInt(LIVE_LIMIT) with no config returns 0.
     */
    public enum Config {
        KEY_ERROR_LOG_IN_DB("error_log_in_db", false),
        LIVE_LIMIT("live_remote_limit", true),
        HUBBLE_PROCESS_LIMIT("hubble_process_limit", true),
        LOCAL_INTERCEPTOR("local_interceptor", false),
        /**
         * Int values such as 60_000 select the int constructor.
         */
        LOCAL_INTERCEPTOR_LIMIT_TIME(
                "local_interceptor_limit_time", 60_000),
        LOCAL_INTERCEPTOR_LIMIT_COUNT(
                "local_interceptor_limit_count", 2_000),
        LOCAL_INTERCEPTOR_DELAY_TIME_RANGE(
                "local_interceptor_delay_time_range", 60_000);

        private String key;
        private boolean defaultValue;
        private int defaultIntValue;

        Config(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        Config(String key, int defaultIntValue) {
            this.key = key;
            this.defaultIntValue = defaultIntValue;
        }

        public String getValue() {
            return this.key;
        }

        public boolean getDefault() {
            return this.defaultValue;
        }
        public int getIntDefault() {
            return this.defaultIntValue;
        }
    }
}
