/*
 * Pops a view in by scaling it from nothing slightly past full size and then settling back, while
 * fading it in, and lets a coroutine await the result. Two ValueAnimators each write one shared
 * value to scaleX, scaleY and alpha of mView, and an AnimatorSet plays them one after the other.
 * The set's listener shows the view at start and invokes the stored callback on end or cancel.
 * syncShowDuangAnime turns that callback into a suspension that resumes with true.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.ixtavan.ei.common.utils.XLog
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 弹出动画：先放大到 1.2 倍并渐显，再回落到原大小
 */
class MindMapQuestionDuangAnimator {
    private var mView: View? = null
    private var mCoroutineScope: CoroutineScope? = null
    var listener: () -> Unit = {}
    /**
     * First phase: scale and alpha share one value, so at its midpoint (75 ms) the view is at 0.6
     * scale and 0.6 alpha.
     */
    private val firstAnime: ValueAnimator = ObjectAnimator.ofFloat(0f, 1.2f).apply {
        duration = 150
        addUpdateListener {
            (it.animatedValue as? Float)?.let { value ->
                mView?.scaleX = value
                mView?.scaleY = value
                mView?.alpha = value
            }
        }
    }
    /**
     * Second phase settles from 1.2 back to 1, leaving the view at natural size and fully opaque.
     */
    private val secondAnime: ValueAnimator = ObjectAnimator.ofFloat(1.2f, 1f).apply {
        duration = 150
        addUpdateListener {
            (it.animatedValue as? Float)?.let { value ->
                mView?.scaleX = value
                mView?.scaleY = value
                mView?.alpha = value
            }
        }
    }
    /**
     * Runs both phases back to back, 300 ms in total; the listener is on the set, so it reports
     * once for the whole sequence rather than once per phase.
     */
    private val animatorSet = AnimatorSet().apply {
        playSequentially(listOf(firstAnime, secondAnime))
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Starts transparent but visible, so the view appears through the fade instead of
                // at once.
                mView?.alpha = 0f
                mView?.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Visibility is set again so the view ends up shown whether the sequence finished
                // or was cut short.
                mView?.visibility = View.VISIBLE
                XLog.debug("MindMapQuestion", "duang animator -> ${mView?.javaClass?.simpleName} : onAnimationEnd")
                listener()
            }

            override fun onAnimationCancel(animation: Animator) {
                mView?.visibility = View.VISIBLE
                XLog.debug("MindMapQuestion", "duang animator -> ${mView?.javaClass?.simpleName} : onAnimationCancel")
                listener()
            }
        })
    }

    fun showDuangAnime(view: View, function: () -> Unit) {
        // The view and callback are shared fields, so each call replaces whatever the previous
        // call stored.
        mView = view
        listener = function
        animatorSet.start()
    }

    suspend fun syncShowDuangAnime(view: View, coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "duang animator -> ${view.javaClass.simpleName} : sync show anime")
        // Resumes with true once the set's end or cancel callback calls the stored function.
        return suspendCoroutine { continuation ->
            showDuangAnime(view) {
                continuation.resume(true)
            }
        }
    }
}
