/*
 * Makes a view hover in a loop: four 500 ms phases lift and lower it by shockHeight while nudging
 * its scale about 1% in opposite directions on each axis. The set restarts itself from its end
 * listener. startBreathAnime binds the view and starts the loop. stopBreathAnime raises isCancel
 * before cancelling, so the end callback that follows the cancel does not restart.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards.card

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.growingio.android.sdk.autoburry.VdsAgent

class QWordCardsCollectCardBreathAnimator {

    // 是否取消动画
    private var isCancel: Boolean = false

    /**
     * Only the last view passed to startBreathAnime is driven, and while it is null every listener
     * does nothing.
     */
    private var mView: View? = null

    private var shockHeight = dimenPx(R.dimen.dp_5)

    /**
     * Rise: at f = 0.5 the view has scaleX 1.005, scaleY 0.995 and translationY -shockHeight/2.
     */
    private val firstAnime: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        addUpdateListener {
            val f = animatedValue as? Float ?: return@addUpdateListener
            mView?.scaleX = 1 + 0.01f * f
            mView?.scaleY = 1 - 0.01f * f
            mView?.translationY = -shockHeight * f
        }
    }

    /**
     * Fall: starts where the rise ends (1.01, 0.99, fully raised) and ends at rest height with the
     * squash flipped.
     */
    private val secondAnime: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        addUpdateListener {
            val f = animatedValue as? Float ?: return@addUpdateListener
            mView?.scaleX = 1.01f - 0.02f * f
            mView?.scaleY = 0.99f + 0.02f * f
            mView?.translationY = -shockHeight * (1 - f)
        }
    }

    /**
     * f / 100 * 2 is the same 0.02 swing, taking scaleX from 0.99 to 1.01.
     */
    private val thirdAnime: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        addUpdateListener {
            val f = animatedValue as? Float ?: return@addUpdateListener
            mView?.scaleX = 0.99f + f / 100 * 2
            mView?.scaleY = 1.01f - f / 100 * 2
            mView?.translationY = -shockHeight * f
        }
    }

    /**
     * Moves the scales by only 0.01, so the cycle ends at exactly 1, 1 and zero offset, the pose
     * the next loop starts from.
     */
    private val forthAnime: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        addUpdateListener {
            val f = animatedValue as? Float ?: return@addUpdateListener
            mView?.scaleX = 1.01f - f / 100
            mView?.scaleY = 0.99f + f / 100
            mView?.translationY = -shockHeight * (1 - f)
        }
    }

    private val animatorSet: AnimatorSet = AnimatorSet().apply {
        // Set on the AnimatorSet, this ease-in curve applies to each child phase on its own, not
        // across the whole 2 s sequence.
        interpolator = PathInterpolatorCompat.create(0.42f, 0.00f, 1.00f, 1.00f)
        playSequentially(mutableListOf<Animator>().apply {
            add(firstAnime)
            add(secondAnime)
            add(thirdAnime)
            add(forthAnime)
        })
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // 未取消时循环播放
                if (!isCancel) {
                    // Restarting here is what makes the loop. cancel() also ends the set, so this
                    // flag is the only thing that stops it.
                    animation.start()
                }
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mView?.scaleX = 1f
                mView?.scaleY = 1f
                mView?.translationY = 0f
            }

            override fun onAnimationStart(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mView?.scaleX = 1f
                mView?.scaleY = 1f
            }
        })
    }

    fun startBreathAnime(view: View) {
        isCancel = false
        mView = view
        animatorSet.start()
    }

    fun stopBreathAnime() {
        isCancel = true
        animatorSet.cancel()
    }
}
