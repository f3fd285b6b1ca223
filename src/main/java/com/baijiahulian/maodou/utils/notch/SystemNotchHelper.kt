package com.baijiahulian.maodou.utils.notch

import android.app.Activity

/** A notch the system keeps the content out of: only whether there is one. */
object SystemNotchHelper {
    fun hasNotch(activity: Activity): Boolean = FullScreenNotchHelper.hasNotch(activity)
}
