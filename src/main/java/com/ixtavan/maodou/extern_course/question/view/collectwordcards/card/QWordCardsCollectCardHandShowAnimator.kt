/*
 * Brings a view in by sliding it up from 50 dp below its place while fading it from transparent to
 * opaque. Both animators run together in one set, so the entrance lasts 300 ms and the fade is
 * done after 200 ms. The start listener forces the hidden, lowered pose before the first frame.
 * The end and cancel listeners snap the view to opaque and at rest.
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

class QWordCardsCollectCardHandShowAnimator {

    private var mView: View? = null

    /**
     * Value runs from 1 to 0, so the offset shrinks from the full dp_50 height in pixels to 0. At
     * 0.5 the view sits halfway.
     */
    private val firstAnime: ValueAnimator = ObjectAnimator.ofFloat(1f, 0f).apply {
        interpolator = PathInterpolatorCompat.create(0.42f, 0.00f, 0.58f, 1.00f)
        duration = 300
        addUpdateListener {
            val value = animatedValue as? Float ?: return@addUpdateListener
            mView?.translationY = value * dimenPx(R.dimen.dp_50)
        }
    }

    private val secondAnime: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.00f, 0.00f, 1.00f, 1.00f)
        duration = 200
        addUpdateListener {
            val value = animatedValue as? Float ?: return@addUpdateListener
            mView?.alpha = value
        }
    }

    private val animatorSet: AnimatorSet = AnimatorSet().apply {
        interpolator = PathInterpolatorCompat.create(0.42f, 0.00f, 1.00f, 1.00f)
        playTogether(mutableListOf<Animator>().apply {
            add(firstAnime)
            add(secondAnime)
        })
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // Ending and cancelling both leave the view visible, opaque and in place, so an
            // entrance that is cut short still shows the view fully.
            override fun onAnimationEnd(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mView?.alpha = 1f
                mView?.translationY = 0f
            }

            override fun onAnimationCancel(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mView?.alpha = 1f
                mView?.translationY = 0f
            }

            // Forcing alpha 0 and the full offset here keeps a view that was already visible from
            // flashing in its resting pose as the set begins.
            override fun onAnimationStart(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mView?.alpha = 0f
                mView?.translationY = dimenPx(R.dimen.dp_50).toFloat()
            }
        })
    }

    fun showHandAnime(view: View) {
        mView = view
        animatorSet.start()
    }
}
