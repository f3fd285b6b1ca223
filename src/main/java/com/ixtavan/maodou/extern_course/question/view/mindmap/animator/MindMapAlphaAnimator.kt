/*
 * Fades a single View in or out over 100 ms and lets a coroutine suspend until the fade finishes.
 * Each public call stores the target view and a completion callback in shared fields and then
 * starts one of two ValueAnimators. That animator's listener updates the view's alpha and
 * visibility and finally invokes the stored callback. The callback resumes the waiting caller.
 * Because the fields are shared, one instance animates one view at a time.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.animator

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.ixtavan.ei.common.utils.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 课件题目 - 导图题目元素透明度变化动画类
 * 支持 View 透明度渐变
 */
class MindMapAlphaAnimator {

    /**
     * The value runs from 1 to 0 and is inverted, so alpha rises from 0 to 1. For example, an
     * animated value of 0.25 gives alpha 0.75.
     */
    private val showAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = 100
        addUpdateListener { animation ->
            if(animation.animatedValue is Float){
                val alpha = 1f - (animation.animatedValue as Float)
                view?.alpha = alpha
            }
        }
        // Both end and cancel invoke the listener, so the suspended caller resumes whether the
        // fade completes or is cancelled.
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                view?.visibility = View.VISIBLE
                view?.alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                listener()
            }

            override fun onAnimationCancel(animation: Animator) {
                listener()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Here the animated value is used directly as alpha, so the view fades from 1 to 0.
     */
    private val dismissAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = 100
        addUpdateListener(AlphaUpdateListener())
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                MainScope().launch {
                    view?.visibility = View.VISIBLE
                    view?.alpha = 1f
                }
            }

            // Setting GONE removes the view from layout after the fade. Setting alpha to 0 leaves
            // it ready for a later fade-in.
            override fun onAnimationEnd(animation: Animator) {
                XLog.debug(
                    "MindMapQuestion",
                    "alpha animator -> ${view?.javaClass?.simpleName} : onAnimationEnd"
                )
                view?.visibility = View.GONE
                view?.alpha = 0f
                listener()
            }

            override fun onAnimationCancel(animation: Animator) {
                XLog.debug(
                    "MindMapQuestion",
                    "alpha animator -> ${view?.javaClass?.simpleName} : onAnimationCancel"
                )
                // On cancel the view is hidden, but alpha is left at whatever the last frame set.
                view?.visibility = View.GONE
                listener()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Both animators read this field and the listener. Each show or dismiss call overwrites them,
     * so a newer call redirects the running animator's updates and completion.
     */
    private var view: View? = null
    private var coroutineScope: CoroutineScope? = null
    var listener: () -> Unit = {}
        private set

    private fun showWithCallback(view: View, callback: () -> Unit) {
        this.view = view
        this.listener = callback
        // The alpha and visibility reset is posted through MainScope. The animator's own start
        // listener applies the same values as well.
        MainScope().launch {
            this@MindMapAlphaAnimator.view?.alpha = 0f
            this@MindMapAlphaAnimator.view?.visibility = View.VISIBLE
        }
        showAnimator.start()
    }

    suspend fun showAndAwait(view: View, coroutineScope: CoroutineScope): Boolean {
        this.coroutineScope = coroutineScope
        XLog.debug(
            "MindMapQuestion",
            "alpha animator -> ${view.javaClass.simpleName} : sync show anime"
        )
        // Suspends until the show animator's listener fires on end or cancel. The result is always
        // true.
        return suspendCoroutine { continuation ->
            showWithCallback(view) {
                continuation.resume(true)
            }
        }
    }

    private fun dismissWithCallback(view: View, callback: () -> Unit) {
        this.view = view
        this.listener = callback
        dismissAnimator.start()
    }

    suspend fun dismissAndAwait(view: View, coroutineScope: CoroutineScope): Boolean {
        this.coroutineScope = coroutineScope
        XLog.debug(
            "MindMapQuestion",
            "alpha animator -> ${view.javaClass.simpleName} : sync dismiss anime"
        )
        // Suspends until the dismiss animator ends or is cancelled. It returns true in both cases.
        return suspendCoroutine { continuation ->
            dismissWithCallback(view) {
                continuation.resume(true)
            }
        }
    }

    /**
     * View 透明度变化动画更新事件监听器
     */
    private inner class AlphaUpdateListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Non-Float values are ignored. Each frame launches a main-scope coroutine to apply
            // the alpha.
            val alpha = animation.animatedValue as? Float ?: return
            MainScope().launch {
                view?.alpha = alpha
            }
        }
    }
}
