/*
 * Drives a chained effect on one bound view: bindAnimView sets the target, addAlpha queues a fade
 * from 0 to 1, and start makes the view visible before it runs the queue. With playMode 1, every
 * queued animator runs together in an AnimatorSet. With playMode 0, the head of the queue is
 * started and removed, and the fade's end listener pulls the next one. The fade writes to
 * animView, so bind the view before calling start.
 */
package com.ixtavan.maodou.extern_course.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.growingio.android.sdk.autoburry.VdsAgent

class EffectAnims {

    companion object

    private var animView: View? = null
    private val animList: MutableList<Animator> = mutableListOf()

    // 1: 一起播放, 0: 按加入的顺序播放
    private var playMode: Int = 1

    private var alphaDuring: Long = 200

    /**
     * With no target object, ofFloat only produces values, and the update listener copies each
     * value onto the view's alpha.
     */
    private var alphaAnimation: ValueAnimator = ObjectAnimator.ofFloat(
        0f,
        1f
    ).apply {
        duration = alphaDuring
        addUpdateListener {
            (it.animatedValue as? Float)?.let { alpha ->
                animView?.alpha = alpha
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // 按加入的顺序播放时，结束后播放下一个
                if (playMode == 0) {
                    findAndStart()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    private var scaleDuring: Long = 200
    private var scaleValue = floatArrayOf(0f, 1f)
    private var scaleInterpolator: LinearInterpolator = LinearInterpolator()

    private var scaleAnimation: ValueAnimator = ObjectAnimator.ofFloat(
        *scaleValue
    ).apply {
        duration = scaleDuring
        interpolator = scaleInterpolator
    }

    fun bindAnimView(view: View): EffectAnims {
        animView = view
        return this
    }

    fun addAlpha(duration: Long): EffectAnims {

        alphaDuring = duration
        alphaAnimation.duration = alphaDuring
        // Every call adds the same fade instance, so calling it twice queues one object twice, and
        // the last duration applies to both entries.
        animList.add(alphaAnimation)
        return this
    }

    fun start() {
        animView?.let {
            // The view is shown before any animator starts, so the fade is seen starting from
            // alpha 0.
            it.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(it, View.VISIBLE)
        }
        if (playMode == 1) {
            AnimatorSet().apply {
                // The list is not cleared in this mode, so calling start again replays the same
                // animators.
                playTogether(animList)
                start()
            }
        } else if (playMode == 0) {
            findAndStart()
        }
    }

    /**
     * Starts the head of the queue and then removes it, so each animator runs once, and an empty
     * queue ends the chain. Only the fade calls back through onAnimationEnd.
     */
    private fun findAndStart() {
        animList.iterator().let {
            if (it.hasNext()) {
                it.next().start()
                it.remove()
            }
        }
    }
}
