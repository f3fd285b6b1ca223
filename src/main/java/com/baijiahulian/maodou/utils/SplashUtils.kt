package com.baijiahulian.maodou.utils

/**
 * Start-up decisions of the splash screen.
 */
object SplashUtils {
    /**
     * Whether the launch flow starts over after the privacy consent rather than just going on;
     * this version always goes on.
     */
    fun shouldResetLaunch(): Boolean = false
}
