/*
 * Watches a full-screen activity's content view for soft-keyboard changes by comparing the visible
 * window frame with the root view height on each global layout pass. A gap larger than a quarter
 * of the screen counts as the keyboard being shown: the listener gets onShow with that height, and
 * in resize mode the content child shrinks. Otherwise onHide fires, and in resize mode the height
 * is restored to contentViewHeight. Instances are created through assistActivity and stay
 * reachable through the layout listener they register.
 */
package com.ixtavan.ei.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 监听键盘的挤压
 *
 * @param activity 必须为全屏显示Activity
 * @param needResize 是否需要重新修剪高度 全屏非顶部浮窗 false 全屏fullScreen true
 * @param statusHeight 状态栏高度
 * @param navigationHeight 屏幕底部导航栏高度
 * @param contentViewHeight 键盘收起时恢复的layout高度
 * @param keyboardListener 键盘展示及收起时的回调
 */
class KeyboardManager private constructor(activity: Activity,
                                          private val statusHeight: Int,
                                          private val navigationHeight: Int,
                                          private val contentViewHeight: Int,
                                          private val keyboardListener: OnSoftKeyboardListener?,
                                          private val needResize: Boolean
) {
    private var usableHeightPrevious = 0
    private var heightDifference = 0
    private var hasHide = true
    private val frameLayoutParams: FrameLayout.LayoutParams
    /**
     * Requires setContentView to have run, since the first child of android.R.id.content is the
     * view that is watched and resized.
     */
    private val mChildOfContent = run {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        content.getChildAt(0)
    }

    init {
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = mChildOfContent.rootView
            val totalHeight = rootView.height
            // Example: total 2000, visible 1100, status 60 and navigation 100 give 740, which is
            // above 500, so the keyboard counts as shown. With resizing, the height becomes 2000 -
            // 740 + 60 = 1320.
            val heightDifferenceNow = totalHeight - usableHeightNow - statusHeight - navigationHeight
            if (heightDifferenceNow > totalHeight / 4) { //当键盘弹出时
                if (needResize) {
                    frameLayoutParams.height = totalHeight - heightDifferenceNow + statusHeight
                }
                // onShow fires only when the height has changed, and onHide only after a show, so
                // repeated layout passes don't repeat callbacks.
                if (keyboardListener != null && heightDifference != heightDifferenceNow) {
                    heightDifference = heightDifferenceNow
                    keyboardListener.onShow(heightDifferenceNow)
                }
                hasHide = false
            } else { //当键盘落下时
                heightDifference = 0
                if (keyboardListener != null && !hasHide) {
                    keyboardListener.onHide()
                }
                if (needResize) {
                    frameLayoutParams.height = contentViewHeight
                }
                hasHide = true
            }
            // usableHeightPrevious is updated only in resize mode. Without resizing, every layout
            // pass reruns the comparison and relies on the guards above.
            if (needResize) {
                mChildOfContent.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    interface OnSoftKeyboardListener {
        fun onShow(height: Int)
        fun onHide()
    }

    companion object {
        fun assistActivity(activity: Activity,
                           statusHeight: Int,
                           navigationHeight: Int,
                           contentViewHeight: Int,
                           listener: OnSoftKeyboardListener,
                           needResize: Boolean) {
            KeyboardManager(activity, statusHeight, navigationHeight, contentViewHeight, listener, needResize)
        }
    }
}
