/*
 * Converts dp values to pixels, reads the screen height and opens the asset manager, all through
 * MainApplication.instance. The Typeface values load when this file's class is first used, so
 * MainApplication.instance must already be set by then.
 */
package com.baijiahulian.maodou.utils

import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Typeface
import com.baijiahulian.maodou.MainApplication

fun dp2px(dpValue: Float): Int {
    val scale = MainApplication.instance.resources.displayMetrics.density
    // Adding 0.5f before truncation rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 + 0.5
    // = 28.0, so 28px.
    return (dpValue * scale + 0.5f).toInt()
}

fun getScreenHeight(): Int {
    return MainApplication.instance.resources.displayMetrics.heightPixels
}

fun getAssets(): AssetManager {
    return MainApplication.instance.resources.assets
}

val zhunyuan1: Typeface = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")
val zhunyuan2: Typeface = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")
val zhunyuan3: Typeface = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")
val zhunyuan4: Typeface = Typeface.createFromAsset(getAssets(), "fonts/zhunyuan.ttf")
val hyZhengYuan: Typeface = Typeface.createFromAsset(getAssets(), "fonts/HYZhengYuan-85W.ttf")
