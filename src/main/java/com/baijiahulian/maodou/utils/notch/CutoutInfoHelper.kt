package com.baijiahulian.maodou.utils.notch

import android.app.Activity
import android.graphics.Rect

/**
 * The display cutout of the last activity asked: whether there is one, and its bounds as
 * "top,left:top,right" (the left and right edges are the second value of each segment).
 */
object CutoutInfoHelper {
    private var bounds: Rect? = null

    fun hasNotch(activity: Activity): Boolean {
        bounds = FullScreenNotchHelper.cutout(activity)
        return bounds != null
    }

    fun getCutoutInfo(): String? = bounds?.let { "${it.top},${it.left}:${it.top},${it.right}" }
}
