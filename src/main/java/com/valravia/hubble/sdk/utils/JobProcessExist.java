/*
 * Looks for a running process of this app whose name is the package name, a colon and the given
 * suffix, for example "com.example:hubble" for "hubble".
 */
package com.valravia.hubble.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class JobProcessExist {

    /**
     * 本应用是否有名为 "<包名>:<processName>" 的进程在运行
     */
    public static boolean isProcessExist(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No activity manager or no process list is treated as the process not running.
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String name = context.getPackageName() + ":" + processName;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (name.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
