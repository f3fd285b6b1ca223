/*
 * Top-level helpers that resolve colors through the application context held by AppConfig, convert
 * dp to px using system display metrics, and show a CustomToast, posting it to the AppConfig
 * handler when called off the main thread.
 */
package com.ixtavan.ei.common.utils

import android.content.res.Resources
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.widget.CustomToast

fun colorOf(@ColorRes resId: Int) = ContextCompat.getColor(AppConfig.instance.context, resId)

/**
 * 根据手机分辨率把 dp 值转成 px(像素)
 */
fun dp2px(dpValue: Float): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dpValue,
        Resources.getSystem().displayMetrics
    ).toInt()

/**
 * Both functions compile to a static dp2px(float), so this JVM name avoids a clash; toInt
 * truncates, e.g. 1.3f at density 2.0 gives 2.6, which becomes 2.
 */
@JvmName("floatDp2px")
fun Float.dp2px(): Int = dp2px(this)

/**
 * Resource-id toasts appear at the top, while the string overload defaults to center.
 */
fun showToast(strId: Int) {
    showToast(AppConfig.instance.context.getString(strId), Gravity.TOP)
}

fun showToastOnTop(content: String) {
    showToast(content, Gravity.TOP)
}

fun showToast(content: String, gravity: Int = Gravity.CENTER) {
    // Empty text shows nothing, on either thread.
    if (content.isEmpty()) return
    if (Looper.myLooper() == Looper.getMainLooper()) {
        CustomToast(AppConfig.instance.context, content, gravity = gravity).show()
    } else {
        AppConfig.instance.getHandler().post(Runnable {
            CustomToast(AppConfig.instance.context, content, gravity = gravity).show()
        })
    }
}
