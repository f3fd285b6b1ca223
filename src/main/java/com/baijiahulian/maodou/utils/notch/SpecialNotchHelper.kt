package com.baijiahulian.maodou.utils.notch

import android.app.Activity
import android.view.WindowManager

/** Other ROMs: the screen goes full screen, so the notch's status bar takes no room. */
object SpecialNotchHelper {
    fun adaptationCuriosities(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
