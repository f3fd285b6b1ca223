package com.ixtavan.ei.common.base

import android.content.Context
import android.view.View

/**
 * The parts of the title bar a screen shows above its content; null leaves a part out.
 */
interface ITitleBar {
    fun getTitle(context: Context): String?

    fun getLeftView(context: Context): View?

    fun getMiddleView(context: Context): View?

    fun getRightView(context: Context): View?
}
