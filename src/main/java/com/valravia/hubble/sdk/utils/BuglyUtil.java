/*
 * Turns on Bugly crash reporting for the calling process with the application context, reading
 * appId once per init call, so appId has to be set before init.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * hubble 进程自己的 Bugly 崩溃上报。Bugly 的 App ID 是一个设置（appId），代码里不带；没有设置时不启用。
 */
public class BuglyUtil {

    public static volatile String appId = "";

    public static void init(Context context, boolean debug) {
        if (TextUtils.isEmpty(appId)) {
            Logger.d("BuglyUtil", "no Bugly app id set, crash report is off in this process");
            return;
        }
        CrashReport.initCrashReport(context.getApplicationContext(), appId, debug);
    }
}
