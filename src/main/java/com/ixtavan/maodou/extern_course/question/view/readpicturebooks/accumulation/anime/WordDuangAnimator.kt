/*
 * Scales one view from 1 to 1.15 over 300 ms and lets a suspending caller wait until that
 * finishes. awaitShowDuangAnime goes through startDuangAnime, which stores the view and callback
 * in shared fields before starting the animator set. The update and lifecycle listeners read those
 * fields, so a run started before the previous one ends moves all later updates to the new view.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.anime

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.ei.common.utils.XLog
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Duang的放大动画
 */
class WordDuangAnimator {

    private var targetView: View? = null
    var listener: (() -> Unit) = {}
        private set
    /**
     * This animator has no property target, so its values reach the view only through this update
     * listener, which copies each value to both scaleX and scaleY.
     */
    private val scaleAnimator = ObjectAnimator.ofFloat(1f, 1.15f).apply {
        interpolator = PathInterpolatorCompat.create(0.39f, 0.575f, 0.565f, 1f)
        duration = 300
        addUpdateListener { animation ->
            (animation.animatedValue as? Float)?.let { heightScale ->
                targetView?.scaleX = heightScale
                targetView?.scaleY = heightScale
            }
        }
    }


    private val animatorSet: android.animation.AnimatorSet =
        android.animation.AnimatorSet().apply {
            playSequentially(
                arrayListOf<Animator>().apply {
                    add(scaleAnimator)
                }
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {
                }

                // The view is left at the final 1.15 scale, since only start and cancel reset it
                // to 1.
                override fun onAnimationEnd(p0: Animator) {
                    targetView?.visibility = View.VISIBLE
                    XLog.d("MindMapQuestion", "duang animator -> ${targetView?.javaClass?.simpleName} : onAnimationEnd")
                    listener()
                }

                override fun onAnimationCancel(p0: Animator) {
                    targetView?.visibility = View.VISIBLE
                    targetView?.scaleX = 1f
                    targetView?.scaleY = 1f
                    XLog.d("MindMapQuestion", "duang animator -> ${targetView?.javaClass?.simpleName} : onAnimationCancel")
                    listener()
                }

                // Resetting here makes each run begin visible and at normal size, even if the view
                // was hidden or left enlarged by an earlier run.
                override fun onAnimationStart(p0: Animator) {
                    targetView?.visibility = View.VISIBLE
                    targetView?.scaleX = 1f
                    targetView?.scaleY = 1f
                }
            })
        }

    private fun startDuangAnime(view: View, listener: () -> Unit) {
        // The fields are set before start() because onAnimationStart and the first updates read
        // targetView.
        this.targetView = view
        this.listener = listener
        animatorSet.start()
    }


    private var coroutineScope: CoroutineScope? = null

    suspend fun awaitShowDuangAnime(
        view: View,
        coroutineScope: CoroutineScope
    ): Boolean {
        this.coroutineScope = coroutineScope
        XLog.d("MindMapQuestion", "duang animator -> ${view.javaClass.simpleName} : sync show anime")
        // Suspends until the end or cancel callback invokes listener, and resume is only ever
        // given true.
        return suspendCoroutine { con ->
            startDuangAnime(view) { con.resume(true) }
        }
    }
}
