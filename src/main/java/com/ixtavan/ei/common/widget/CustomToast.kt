/*
 * Builds a toast whose view is inflated from a custom layout, with the message in a text view and
 * placement set by the given gravity. The constructor does all the setup, and show() displays it.
 * Setup first tries, through reflection, to add a layout-in-screen flag to the toast's window
 * parameters.
 */
package com.ixtavan.ei.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.ei.common.library.R
import com.ixtavan.ei.common.utils.dp2px
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 自定义 Toast
 *
 * @param context  上下文
 * @param message  显示的文本
 * @param duration 时长
 * @param gravity  显示位置，默认居中
 * @constructor 实例化
 */
class CustomToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {

    private val textView: TextView
    private val toast = Toast(context)

    init {
        try {
            // getWindowParams is looked up reflectively. If it is missing or the call throws, the
            // throwable is printed and the toast is built without the flag.
            val wp = toast.javaClass.getMethod("getWindowParams").invoke(toast) as WindowManager.LayoutParams
            wp.flags = wp.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        toast.duration = duration
        val inflate = View.inflate(context, R.layout.toast_custom, null)
        textView = inflate.findViewById(R.id.tv_prompt)
        textView.text = message
        toast.view = inflate
        // Only TOP gravity gets a 10 dp downward offset.
        toast.setGravity(gravity, 0, if (gravity == Gravity.TOP) 10f.dp2px() else 0)
    }

    fun show() {
        try {
            toast.show()
            VdsAgent.showToast(toast)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }
}
