/*
 * Top-level helpers turn dp into pixels and read the screen width through the application held by
 * AppContextHolder, falling back to 0 when none is set. The typefaces load from the app's assets
 * once, when this file's class is first initialised, so the application must already be set then.
 */
package com.baijiahulian.maodou.widget.display

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.view.WindowManager
import com.baijiahulian.maodou.widget.common.AppContextHolder

/**
 * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.0 gives 20.5,
 * then 20; with no application the density is 0 and the result is 0.
 */
fun dp2px(dpValue: Float) = (dpValue * (AppContextHolder.instance.application?.resources?.displayMetrics?.density ?: 0f) + 0.5f).toInt()

fun getScreenWidth() = AppContextHolder.instance.application?.resources?.displayMetrics?.widthPixels ?: 0

fun getRealScreenWidth(): Int {
    // Real display size, including any system decoration areas
    val systemService = AppContextHolder.instance.application?.getSystemService(Context.WINDOW_SERVICE)
    val display = (systemService as? WindowManager)?.defaultDisplay
    val outPoint = Point()
    // If no WindowManager is found, outPoint stays at (0,0) and the width returned is 0.
    display?.getRealSize(outPoint)
    return outPoint.x
}

fun getAssets() = AppContextHolder.instance.application?.resources?.assets

// 准圆
val zhunyuan1 = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")
val zhunyuan2 = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")
val zhunyuan3 = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")
val zhunyuan4 = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")

// 汉仪正圆体
val hyZhengYuan = Typeface.createFromAsset(getAssets(), "fonts/HYZhengYuan-85W.ttf")

val freeYuanti = Typeface.createFromAsset(getAssets(), "fonts/Free_yuanti.ttf")

// 方正楷体
val fangZhengKaiTi = Typeface.createFromAsset(getAssets(), "font/FANG_ZHENG_KAI_TI_JIAN.TTF")
