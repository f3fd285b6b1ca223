/*
 * Plays a single scale animation on a view, shrinking it from 1.15 to 1.0 over 250 ms, and lets a
 * coroutine suspend until it finishes. syncShow passes the view and a resume callback to show,
 * which stores both in fields and starts the one reused AnimatorSet. The set's listener makes the
 * view visible, resets its scale to 1.0 and calls the stored callback on both end and cancel, so
 * the suspended caller resumes either way. Because the view and callback are fields, a later call
 * replaces the ones from an earlier call.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.anime

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.ei.common.utils.XLog
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 词汇 duang 动画：从 1.15 倍缩放回原大小
 */
internal class WordHideAnimator {
    private var view: View? = null
    var listener: () -> Unit = {}
    private var coroutineScope: CoroutineScope?= null
    /**
     * Each frame writes the animated value to both scaleX and scaleY, so the view scales evenly
     * along a cubic Bezier curve from 1.15 down to 1.0.
     */
    private val firstAnime = ObjectAnimator.ofFloat(1.15f, 1.0f).apply {
            interpolator = PathInterpolatorCompat.create(0.39F, 0.575F, 0.565F, 1.0F)
            duration = 250L
            addUpdateListener {
                (it.animatedValue as? Float)?.let { v->
                    this@WordHideAnimator.view?.scaleX = v
                    this@WordHideAnimator.view?.scaleY = v
                }
            }
        }

    private val animatorSet = AnimatorSet().apply {
            playSequentially(arrayListOf<Animator>().apply {
                add(firstAnime)
            })


            addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                // The scale is forced back to exactly 1.0 so the view is left at its natural size
                // whatever the last frame set.
                override fun onAnimationEnd(animation: Animator) {
                    view?.let { view->
                        view.visibility = View.VISIBLE
                        // Reports the visibility change to VdsAgent alongside the direct
                        // visibility write.
                        VdsAgent.onSetViewVisibility(view, View.VISIBLE)
                    }
                    this@WordHideAnimator.view?.scaleX = 1.0f
                    this@WordHideAnimator.view?.scaleY = 1.0f
                    XLog.debug("MindMapQuestion", "duang animator -> ${this@WordHideAnimator.view?.javaClass?.simpleName} : onAnimationEnd")
                    listener.invoke()
                }

                // Cancel does the same cleanup and also calls the listener, so a caller suspended
                // in syncShow still resumes if the animation is cancelled.
                override fun onAnimationCancel(animation: Animator) {
                    view?.let { view->
                        view.visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(view, View.VISIBLE)
                    }
                    this@WordHideAnimator.view?.scaleX = 1.0f
                    this@WordHideAnimator.view?.scaleY = 1.0f
                    XLog.debug("MindMapQuestion", "duang animator -> ${this@WordHideAnimator.view?.javaClass?.simpleName} : onAnimationCancel")
                    listener.invoke()
                }

                // Sets 1.15 at once so the view does not show its previous size before the first
                // frame arrives.
                override fun onAnimationStart(animation: Animator) {
                    view?.let { view->
                        view.visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(view, View.VISIBLE)
                    }
                    this@WordHideAnimator.view?.scaleX = 1.15f
                    this@WordHideAnimator.view?.scaleY = 1.15f
                }
            })
        }

    private fun show(view: View, listener: () -> Unit) {
        this.view = view
        this.listener = listener
        animatorSet.start()
    }

    /**
     * 同步展示 duang 动画，动画结束或取消后返回 true
     */
    suspend fun syncShow(view: View, coroutineScope: CoroutineScope) = suspendCoroutine<Boolean> {cont->
        this.coroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "duang animator -> ${view.javaClass.simpleName} : sync show anime")
        // The callback resumes the coroutine with true, and it runs on both end and cancel.
        show(view){
            cont.resume(true)
        }
    }
}
