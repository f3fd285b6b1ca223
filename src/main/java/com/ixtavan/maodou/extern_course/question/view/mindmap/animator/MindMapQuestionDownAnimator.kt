/*
 * Slides a view down into place from above while fading it in, and lets a coroutine wait for the
 * slide to finish. One ValueAnimator drives the view held in mView. showAnime stores the target
 * view and the callback, then starts the animator. The end or cancel listener invokes that
 * callback. syncShowAnime suspends on that callback, so the caller continues once the animation
 * stops.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.animator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 下落动画：从上方滑入并渐显
 */
class MindMapQuestionDownAnimator {
    private var mView: View? = null
    private var mCoroutineScope: CoroutineScope? = null
    var listener: () -> Unit = {}

    /**
     * Full display height in pixels, read once when the instance is built; the slide distance is
     * 80% of it.
     */
    val screenHeight = AppConfig.getApplication().resources.displayMetrics.heightPixels
    private val downAnimator: ValueAnimator =
        ObjectAnimator.ofFloat(1f, 0f).apply {
            duration = 300
            addUpdateListener {
                (it.animatedValue as? Float)?.let { valueInfo ->
                    mView?.translationY = -screenHeight * 0.8f * valueInfo
                    mView?.alpha = 1 - valueInfo
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    mView?.visibility = View.VISIBLE
                    mView?.translationY = screenHeight * 0.8f
                    mView?.alpha = 0f
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    XLog.debug("MindMapQuestion", "down animator -> ${mView?.javaClass?.simpleName} : onAnimationEnd")
                    // Calling the stored function is what resumes a caller suspended in
                    // syncShowAnime.
                    listener()
                }

                override fun onAnimationCancel(animation: Animator) {
                    XLog.debug("MindMapQuestion", "down animator -> ${mView?.javaClass?.simpleName} : onAnimationCancel")
                    listener()
                }

            })
        }

    private fun showAnime(view: View, function: () -> Unit) {
        mView = view
        listener = function
        // Makes the view fully transparent yet visible, done through the main dispatcher.
        MainScope().launch {
            mView?.alpha = 0f
            mView?.visibility = View.VISIBLE
        }
        downAnimator.start()
    }

    suspend fun syncShowAnime(view: View, coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "down animator -> ${view.javaClass.simpleName} : sync show anime")
        // Suspends until the end or cancel callback fires; the result is always true.
        return suspendCoroutine { continuation ->
            showAnime(view) {
                continuation.resume(true)
            }
        }
    }
}
