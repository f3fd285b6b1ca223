// Stand-in for ByteDance AppLog (com.bytedance.applog, Volcengine analytics): a plain no-op; no
// event is stored or sent.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

public final class AppLog {
    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
    }

    public static void setUserUniqueID(String id) {
    }

    public static void onEventV3(String event) {
    }

    public static void onEventV3(String event, JSONObject params) {
    }
}
