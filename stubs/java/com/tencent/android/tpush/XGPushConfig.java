// Stand-in for Tencent TPNS push (com.tencent.android.tpush): push settings. No vendor channel or
// server is contacted; the settings are kept, and the token is the one XGPushManager.registerPush
// created for this install ("" before registration).
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class XGPushConfig {
    static final String PREFS = "tpns_stand_in";
    static final String KEY_TOKEN = "token";

    private static final Map<String, String> sVendorKeys = new HashMap<>();
    private static boolean sAutoInit = true;
    private static boolean sDebug;
    private static boolean sOtherPush;

    private XGPushConfig() {
    }

    public static class Build {
        private int logLevel;

        public Build(Context context) {
        }

        public Build setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static synchronized void setAutoInit(boolean autoInit) {
        sAutoInit = autoInit;
    }

    public static synchronized void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }

    public static synchronized void enableOtherPush(Context context, boolean enable) {
        sOtherPush = enable;
    }

    public static synchronized void setMiPushAppId(Context context, String appId) {
        sVendorKeys.put("mi.appId", appId);
    }

    public static synchronized void setMiPushAppKey(Context context, String appKey) {
        sVendorKeys.put("mi.appKey", appKey);
    }

    public static synchronized void setMzPushAppId(Context context, String appId) {
        sVendorKeys.put("mz.appId", appId);
    }

    public static synchronized void setMzPushAppKey(Context context, String appKey) {
        sVendorKeys.put("mz.appKey", appKey);
    }

    public static synchronized void setOppoPushAppId(Context context, String appId) {
        sVendorKeys.put("oppo.appId", appId);
    }

    public static synchronized void setOppoPushAppKey(Context context, String appKey) {
        sVendorKeys.put("oppo.appKey", appKey);
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }
}
