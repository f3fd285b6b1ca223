package com.baijiahulian.maodou.utils.notch

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.Window
import android.view.WindowManager

/** A notch the window may draw into: whether the screen has one, and letting the window use it. */
object FullScreenNotchHelper {

    fun cutout(activity: Activity): Rect? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return activity.window.decorView.rootWindowInsets?.displayCutout?.boundingRects?.firstOrNull()
    }

    fun hasNotch(activity: Activity): Boolean = cutout(activity) != null

    fun setImgTalkBack(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }
}
