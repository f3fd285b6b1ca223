/*
 * Plays a 300 ms slide-up-and-fade-out on one view and reports when it finishes through a
 * callback. showAnime stores the target view and callback in shared fields, which the single
 * reusable animator reads on every frame, so calling it again for another view redirects the same
 * animator. syncShowAnime wraps showAnime so that a coroutine suspends until that callback fires.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.animator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.isVisible
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MindMapQuestionRevertDownAnimator {
    private var mView: View? = null
    private var mCoroutineScope: CoroutineScope? = null
    /**
     * Called when the animation ends or is cancelled; showAnime replaces it on each call.
     */
    var listener: () -> Unit = {}

    /**
     * screenHeight：屏幕高度
     */
    val screenHeight = AppConfig.getApplication().resources.displayMetrics.heightPixels

    /**
     * Each frame maps progress v to translationY = -0.8 × screenHeight × v and alpha = 1 − v; with
     * screenHeight 2000 and v 0.5 that gives -800 and 0.5.
     */
    private val firstAnime = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        addUpdateListener {
            val value: Float = (it.animatedValue as? Float) ?: return@addUpdateListener
            mView?.translationY = -screenHeight * 0.8f * value
            mView?.alpha = 1 - value
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mView?.isVisible = true
                mView?.translationY = screenHeight * 0.8f
                mView?.alpha = 0f
            }

            // The view ends hidden, not just transparent.
            override fun onAnimationEnd(animation: Animator) {
                mView?.isVisible = false
                XLog.d("MindMapQuestion", "revert down animator -> ${mView?.javaClass?.simpleName} : onAnimationEnd")
                listener()
            }

            override fun onAnimationCancel(animation: Animator) {
                XLog.d(
                    "MindMapQuestion",
                    "revert down animator -> ${mView?.javaClass?.simpleName} : onAnimationCancel"
                )
                listener()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    fun showAnime(view: View, function: () -> Unit) {
        mView = view
        listener = function

        MainScope().launch {
            mView?.alpha = 0f
            mView?.isVisible = true
        }

        firstAnime.start()
    }

    /**
     * Resumes with true when the animator's listener runs.
     */
    suspend fun syncShowAnime(view: View, coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        XLog.d("MindMapQuestion", "revert down animator -> ${view.javaClass.simpleName} : sync show anime")
        return suspendCoroutine {
            showAnime(view) {
                it.resume(true)
            }
        }
    }
}
