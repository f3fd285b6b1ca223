package com.ixtavan.ei.common.utils

import android.os.SystemClock

/**
 * Marks the start-up steps: when the splash began, on the clock that counts from boot.
 */
object StartupHelper {
    var splashStartTime = 0L
        private set

    fun onSplashStart() {
        splashStartTime = SystemClock.elapsedRealtime()
        XLog.i("StartupHelper", "splash start at $splashStartTime")
    }
}
