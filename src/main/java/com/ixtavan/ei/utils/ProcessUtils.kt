package com.ixtavan.ei.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * The name of the process this code runs in, from the running processes the system lists; null
 * when this pid is not among them.
 */
object ProcessUtils {
    fun getProcessName(context: Context): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
