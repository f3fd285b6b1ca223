/*
 * Plays a one-shot pop-in on a single view: the view grows from nothing to 106% while fading in,
 * then settles back to normal size. Three value animators write scale and alpha into the current
 * view field on every frame, and one AnimatorSet orders them and reports completion.
 * showAppearAnimation stores the target view and callback before starting the set, so the
 * animators and listener act on whatever the latest call passed in.
 */
package com.baijiahulian.maodou.poet.talk

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import com.ixtavan.ei.common.utils.XLog

class AppearAnimator {
    private val tag = "AppearAnimator"
    private var view: View? = null
    var listener: () -> Unit = {}
        private set
    /**
     * Sine in-out easing curve, shared by both scale phases so the overshoot and the settle ease
     * alike.
     */
    private val sineInOutInterpolator = PathInterpolator(0.445f, 0.05f, 0.55f, 0.95f)
    private val scaleUpAnimator = ObjectAnimator.ofFloat(0f, 1.06f).apply {
        duration = 200
        interpolator = sineInOutInterpolator
        addUpdateListener { animation ->
            val value = animation.animatedValue as? Float
            if (value !== null) {
                view?.scaleX = value
                view?.scaleY = value
            }
        }
    }
    private val scaleDownAnimator = ObjectAnimator.ofFloat(1.06f, 1f).apply {
        duration = 200
        interpolator = sineInOutInterpolator
        addUpdateListener { animation ->
            val value = animation.animatedValue as? Float
            if (value !== null) {
                view?.scaleX = value
                view?.scaleY = value
            }
        }
    }
    private val fadeInAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 100
        // 100 ms delay plus 100 ms duration makes the fade run from 100 to 200 ms, ending together
        // with the scale-up.
        startDelay = 100
        addUpdateListener { animation ->
            val value = animation.animatedValue as? Float
            if (value !== null) {
                view?.alpha = value
            }
        }
    }

    private val animatorSet = AnimatorSet().apply {
        play(scaleUpAnimator).before(scaleDownAnimator)
        play(fadeInAnimator).with(scaleUpAnimator)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Resetting before the first frame keeps a previously shown view from flashing at
                // full size and opacity.
                view?.apply {
                    scaleX = 0f
                    scaleY = 0f
                    alpha = 0f
                    visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                view?.apply {
                    visibility = View.VISIBLE
                }
                XLog.d(tag, "appear animator -> ${view?.javaClass?.simpleName} : onAnimationEnd")
                listener.invoke()
            }

            // Cancel still invokes the callback, so callers hear back even if the set is stopped
            // early.
            override fun onAnimationCancel(animation: Animator) {
                view?.apply {
                    visibility = View.VISIBLE
                }
                XLog.d(tag, "appear animator -> ${view?.javaClass?.simpleName} : onAnimationCancel")
                listener.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    fun showAppearAnimation(view: View?, function: () -> Unit) {
        this.view = view
        this.listener = function
        animatorSet.start()
    }
}
