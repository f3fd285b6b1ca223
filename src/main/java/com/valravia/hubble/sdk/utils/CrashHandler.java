/*
 * Formats an SDK error as one error-level Logger line under the CrashHandler tag: the message, an
 * optional idx, and the stack trace on a new line when a throwable is given.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Log;

import java.util.Map;

/**
 * SDK 自身的错误日志：把出错场景、消息序号和异常堆栈写进 Logger（hubble 进程的日志经 ILoggerPrinter 回到 App 进程）
 */
public class CrashHandler {

    private static final String TAG = "CrashHandler";

    public static void report(String msg, Throwable e) {
        Logger.e(TAG, msg + (e == null ? "" : "\n" + Log.getStackTraceString(e)));
    }

    public static void report(String msg, String idx, Throwable e) {
        Logger.e(TAG, msg + " idx=" + idx + (e == null ? "" : "\n" + Log.getStackTraceString(e)));
    }

    public static void report(Map<String, String> params) {
        Logger.e(TAG, String.valueOf(params));
    }
}
