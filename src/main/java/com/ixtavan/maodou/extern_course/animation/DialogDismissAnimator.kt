/*
 * Fades a BaseDialog out over 200 ms by dimming its view and fading and shrinking its layout
 * toward 90% scale, then runs the callback passed to show. show stores the dialog and callback and
 * starts the set. The start listener resets both views to visible, opaque and full scale, and the
 * fade's update listener then drives them from that state. The end and cancel handlers both invoke
 * the stored callback.
 */
package com.ixtavan.maodou.extern_course.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat

import com.growingio.android.sdk.autoburry.VdsAgent

import java.util.ArrayList

class DialogDismissAnimator() {
    /**
     * f runs from 0 to 1: at f = 0.5 both alphas are 0.5 and the layout scale is 1 - 0.05 = 0.95;
     * at f = 1 alphas are 0 and scale is 0.9.
     */
    private val fadeAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0f, 0f, 1f, 1f)
        duration = 200L
        addUpdateListener {
            // Non-Float values are skipped, and before show assigns a dialog the null check makes
            // each frame a no-op.
            val f = it.animatedValue as? Float ?: return@addUpdateListener
            dialog?.apply {
                view.alpha = 1 - f
                layout.apply {
                    scaleX = 1 - f * 0.1f
                    scaleY = 1 - f * 0.1f
                    alpha = 1 - f
                }
            }
        }
    }

    private var dialog: BaseDialog? = null
    private var listener: () -> Unit = {}
    private val animatorSet = AnimatorSet().apply {
        // An AnimatorSet interpolator is applied to its child animations, so this ease-in curve
        // takes effect on the fade in place of its own linear curve.
        interpolator = PathInterpolatorCompat.create(0.42f, 0f, 1f, 1f)
        playSequentially(ArrayList<Animator>().apply { add(fadeAnimator) })
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                //do nothing
            }

            override fun onAnimationEnd(animation: Animator) {
                listener()
            }

            override fun onAnimationCancel(animation: Animator) {
                listener()
            }

            override fun onAnimationStart(animation: Animator) {
                dialog?.apply {
                    view.apply {
                        visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                        alpha = 1f
                    }
                    layout.apply {
                        visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                        alpha = 1f
                        scaleX = 1f
                        scaleY = 1f
                    }
                }
            }

        })
    }

    /**
     * The dialog and callback must be assigned before start, because onAnimationStart and every
     * frame read them; a later call replaces both.
     */
    fun show(dialog: BaseDialog, function: () -> Unit) {
        this.listener = function
        this.dialog = dialog
        animatorSet.start()
    }

}
