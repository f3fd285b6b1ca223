package com.ixtavan.maodou.extern_course.view.turning

import android.graphics.Bitmap

/**
 * The view that draws a page turning, over the pages of a HorizontalTurningPageViewPager: it
 * turns from the first bitmap (the current page) to the second, towards percent (-1 forward,
 * 1 back), and tells the listener when the turn ends.
 */
interface ITurningPageAnimationViewInterface {
    fun animateTo(percent: Float, force: Boolean)

    fun isRunning(): Boolean

    fun setBitmaps(current: Bitmap?, target: Bitmap?)

    fun setTurningPageListener(listener: TurningPageListener)
}
