package com.valravia.hubble.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 捕获的异常交给 Bugly，与 SDK 其他地方直接调用 CrashReport 相同
 */
public class CrashReporter {

    public static void postCatchedException(Throwable e) {
        CrashReport.postCatchedException(e);
    }
}
