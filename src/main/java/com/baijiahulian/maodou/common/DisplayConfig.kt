package com.baijiahulian.maodou.common

import com.baijiahulian.maodou.CourseApplication

/**
 * The screen size and the side of the square camera preview the recording screens show.
 */
object DisplayConfig {
    private var previewSize = 0

    fun screenWidth(): Int = CourseApplication.instance.resources.displayMetrics.widthPixels

    fun screenHeight(): Int = CourseApplication.instance.resources.displayMetrics.heightPixels

    fun setPreviewSize(size: Int) {
        previewSize = size
    }

    fun previewSize(): Int = previewSize
}
