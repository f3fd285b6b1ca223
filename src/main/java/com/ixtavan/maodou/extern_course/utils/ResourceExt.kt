/*
 * Converts dp values and resource ids into pixels, colors and drawables, resolving each one
 * against the application from AppConfig. Function and property forms are provided, along with
 * top-level variants renamed with JvmName.
 */
package com.ixtavan.maodou.extern_course.utils

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.config.AppConfig

fun Float.toPx(): Int {
    val scale = AppConfig.getApplication().resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10.3 dp at density 2.0 gives 20.6
    // + 0.5 = 21.1, which becomes 21.
    return (this * scale + 0.5f).toInt()
}

/**
 * 获取资源文件定义的尺寸
 */
fun @receiver:DimenRes Int.dimenPx(): Int {
    return AppConfig.getApplication().resources
        .getDimensionPixelSize(this)
}

/**
 * On the JVM, the extension compiles to a static dimenPx(int) with the same signature, so this
 * variant needs a different name.
 */
@JvmName("dimenPxOf")
fun dimenPx(@DimenRes id: Int): Int = id.dimenPx()

val @receiver:DimenRes Int.dimenPx: Int
    get() = dimenPx()

/**
 * 获取资源文件定义的颜色
 */
fun @receiver:ColorRes Int.color(): Int {
    val color: Int = ContextCompat.getColor(AppConfig.getApplication(), this)
    return color
}

@JvmName("colorOf")
fun color(@ColorRes id: Int): Int = id.color()

/**
 * 获取资源文件定义的Drawable
 */
fun @receiver:DrawableRes Int.drawable(): Drawable? {
    return ContextCompat.getDrawable(AppConfig.getApplication(), this)
}

val @receiver:DrawableRes Int.drawable: Drawable?
    get() = drawable()
