/*
 * Plays a 300 ms exit animation on a view: it slides the view down by half the screen height while
 * fading it out, then hides the view and runs a callback. `showAnime` stores the view and callback
 * in fields that the animator's listeners read later. `syncShowAnime` wraps `showAnime` so a
 * coroutine can wait until that callback runs.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.animator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MindMapQuestionRevertUpAnimator {

    /**
     * 屏幕高度
     */
    val screenHeight = AppConfig.getApplication().resources.displayMetrics.heightPixels

    private var view: View? = null

    /**
     * Replaced on each `showAnime` call, and invoked on both end and cancel.
     */
    var listener: () -> Unit = {}

    /**
     * 控制第一个动画是一个向下运动的动画
     * 从原位置向下移动半屏并且逐渐消失
     */
    private val firstAnime = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        // Maps the 0→1 fraction to offset and opacity; with a 2000 px screen and fraction 0.5,
        // `translationY` is 500 and alpha is 0.5.
        addUpdateListener {
            (it.animatedValue as? Float)?.let { floatValue ->
                view?.translationY = screenHeight * (.5f) * floatValue
                view?.alpha = (1 - floatValue)
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // This reset to zero offset and full alpha is posted through MainScope, so
                // it runs after this callback returns.
                MainScope().launch {
                    view?.visibility = View.VISIBLE
                    view?.translationY = 0f
                    view?.alpha = 1f
                }
            }

            // `GONE` keeps the view hidden after it has faded out and moved.
            override fun onAnimationEnd(animation: Animator) {
                view?.visibility = View.GONE
                XLog.debug("MindMapQuestion", "revert up animator -> ${view?.javaClass?.simpleName} : onAnimationEnd")
                listener()
            }

            override fun onAnimationCancel(animation: Animator) {
                XLog.debug("MindMapQuestion", "revert up animator -> ${view?.javaClass?.simpleName} : onAnimationCancel")
                listener()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    private var coroutineScope: CoroutineScope? = null

    /**
     * The view starts transparent but visible; the posted block runs on the main dispatcher after
     * this call returns.
     */
    fun showAnime(view: View, function: () -> Unit) {
        this.view = view
        listener = function
        MainScope().launch {
            this@MindMapQuestionRevertUpAnimator.view?.alpha = 0f
            this@MindMapQuestionRevertUpAnimator.view?.visibility = View.VISIBLE
        }
        firstAnime.start()
    }

    /**
     * Suspends until the animation ends or is cancelled, then returns true.
     */
    suspend fun syncShowAnime(view: View, coroutineScope: CoroutineScope): Boolean {
        this.coroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "revert up animator -> ${view.javaClass.simpleName} : sync show anime")
        return suspendCoroutine { continuation ->
            showAnime(view) { continuation.resume(true) }
        }
    }
}
