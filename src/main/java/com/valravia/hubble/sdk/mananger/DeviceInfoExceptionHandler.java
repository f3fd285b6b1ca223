/*
 * Sends a device-info failure to Bugly and to the SDK's crash log.
 */
package com.valravia.hubble.sdk.mananger;

import com.valravia.hubble.sdk.utils.CrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

/**
 * 采集或上报设备信息出错：异常交给 Bugly，连同已采集到的字段名写进 SDK 错误日志
 */
public class DeviceInfoExceptionHandler {

    public static void report(Map<String, Object> deviceInfo, Throwable e) {
        CrashReport.postCatchedException(e);
        // Only key names are logged, never values; a null map is logged as "null".
        CrashHandler.report("device info error, keys=" + (deviceInfo == null ? "null" : deviceInfo.keySet()), e);
    }
}
