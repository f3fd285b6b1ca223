/*
 * Tells whether code runs in the app's default process by comparing the package name with the
 * current process name, read from Application.getProcessName on Android P and later and otherwise
 * found by matching this pid in the running-process list.
 */
package com.valravia.hubble.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class AppUtil {

    /**
     * 当前进程是否主进程（进程名等于包名）
     */
    public static boolean isMainProcess(Context context) {
        // A null name (pid not found) or a name such as "com.example:remote" gives false.
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }
}
