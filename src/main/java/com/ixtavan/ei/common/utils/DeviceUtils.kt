package com.ixtavan.ei.common.utils

import android.content.Context
import kotlin.math.hypot

object DeviceUtils {

    /** A pad has a screen diagonal of 8 inches or more. */
    fun isPad(context: Context): Boolean {
        val metrics = context.resources.displayMetrics
        return hypot(metrics.widthPixels / metrics.xdpi.toDouble(), metrics.heightPixels / metrics.ydpi.toDouble()) >= 8
    }
}
