/*
 * Reports whether the calling process is the app's main process, meaning the running process whose
 * pid is ours and whose name equals the package name.
 */
package com.baijiahulian.maodou.push

import android.app.ActivityManager
import android.content.Context
import android.os.Process

internal fun isOnMainProcess(context: Context): Boolean {
    val applicationContext = context.applicationContext
    val manager =
        applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val pid = Process.myPid()
    val processes = manager.runningAppProcesses
    for (process in processes) {
        var isMainProcess = false
        if (process.pid == pid) {
            isMainProcess = true
        }
        // Both checks must pass, so a process with our pid but a different name yields false.
        if (!context.packageName.equals(process.processName) || !isMainProcess) {
            continue
        }
        return true
    }
    return false
}
