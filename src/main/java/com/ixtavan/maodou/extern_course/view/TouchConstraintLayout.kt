/*
 * ConstraintLayout that can stop handling touches and can lay a full-size loading view from the
 * Aliyun player library over its children. showLoading creates that view once and adds it whenever
 * it has no parent. Hiding it makes it gone and removes it. Detaching from the window only hides
 * it.
 */
package com.ixtavan.maodou.extern_course.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.aliyun.player.aliyunplayerbase.view.tipsview.LoadingView
import com.ixtavan.maodou.extern_course.R
import com.growingio.android.sdk.autoburry.VdsAgent

class TouchConstraintLayout@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var isEnableTouch = true
    private lateinit var loadingView: LoadingView

    fun setTouchable(enable: Boolean) {
        isEnableTouch = enable
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When disabled this returns true, so touches are consumed here and never reach the
        // default handling.
        return if (isEnableTouch) super.onTouchEvent(event) else !isEnableTouch
    }

    /**
     * bgColor is a colour resource id, not a colour value.
     */
    fun showLoading(show: Boolean, bgColor: Int = R.color.white) {
        if (show) {
            createLoadingView()
            loadingView.setBackgroundColor(resources.getColor(bgColor))
            loadingView.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(loadingView, View.VISIBLE)
        } else if (::loadingView.isInitialized) {
            loadingView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(loadingView, View.GONE)
            removeView(loadingView)
        }
    }

    private fun createLoadingView() {
        if (!::loadingView.isInitialized) {
            loadingView = LoadingView(context)
            // Placeholder background; showLoading overwrites it with bgColor right away.
            loadingView.setBackgroundColor(resources.getColor(R.color.white))
        }
        // The parent check re-adds the view after a hide removed it, without adding it twice.
        if (loadingView.parent == null) {
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(loadingView, params)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The view is hidden here but stays attached, so the next show changes only its
        // visibility.
        if (::loadingView.isInitialized) {
            loadingView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(loadingView, View.GONE)
        }
    }
}
