/*
 * Plays a three-stage pop-in for a BaseDialog, each stage lasting 150 ms on the same ease-in-out
 * curve and run in sequence. First the view and layout fade in while the layout grows, then the
 * layout overshoots down slightly, then it settles at full size. show stores the dialog and an
 * optional callback and starts the set. The start listener makes both views visible, transparent
 * and at 0.3 scale, matching the first frame's values. On end, the view and layout are pinned to
 * their final values before the callback runs.
 */
package com.ixtavan.maodou.extern_course.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat

import com.growingio.android.sdk.autoburry.VdsAgent

import java.util.ArrayList

class DialogShowAnimator() {
    /**
     * At f = 0.5 the layout scale is 0.78 * 0.5 + 0.3 = 0.69, and both alphas are 0.5.
     */
    private val fadeAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        duration = 150L
        addUpdateListener {
            val f = it.animatedValue as? Float ?: return@addUpdateListener
            dialog?.apply {
                view.alpha = f
                layout.apply {
                    // grows from 0.3 to 1.08
                    scaleX = 0.78000003f * f + 0.3f
                    scaleY = 0.78000003f * f + 0.3f
                    alpha = f
                }
            }
        }
    }
    /**
     * At f = 0 this gives 1.08, exactly where the fade stage stopped, so the handoff has no jump;
     * at f = 0.5 the scale is about 1.025.
     */
    private val scaleDownAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        duration = 150L
        addUpdateListener {
            val f = it.animatedValue as? Float ?: return@addUpdateListener
            dialog?.apply {
                layout.apply {
                    // shrinks from 1.08 to 0.97
                    scaleX = f * -0.110000014f + 1.08f
                    scaleY = f * -0.110000014f + 1.08f
                }
            }
        }
    }

    /**
     * At f = 0 this starts at 0.97, where the previous stage ended; at f = 0.5 the scale is about
     * 0.985.
     */
    private val settleAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        duration = 150L
        addUpdateListener {
            val f = it.animatedValue as? Float ?: return@addUpdateListener
            dialog?.apply {
                layout.apply {
                    // settles from 0.97 to 1
                    scaleX = f * 0.029999971f + 0.97f
                    scaleY = f * 0.029999971f + 0.97f
                }
            }
        }

    }


    private var dialog: BaseDialog? = null
    private var listener: () -> Unit = {}
    /**
     * No set-level interpolator is set, so each stage keeps its own curve, and the whole sequence
     * runs 450 ms.
     */
    private val animatorSet = AnimatorSet().apply {
        playSequentially(ArrayList<Animator>().apply {
            add(fadeAnimator)
            add(scaleDownAnimator)
            add(settleAnimator)
        })
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                //do nothing
            }

            override fun onAnimationEnd(animation: Animator) {
                // Final values are written explicitly so the dialog ends fully opaque and at scale
                // 1, whatever the last frame produced, before the caller is notified.
                dialog?.apply {
                    view.apply {
                        visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                        alpha = 1f
                    }
                    layout.apply {
                        scaleX = 1f
                        scaleY = 1f
                    }
                }
                listener()
            }

            // No state is restored here, so the views keep whatever values the last frame set.
            override fun onAnimationCancel(animation: Animator) {
                //do nothing
            }

            override fun onAnimationStart(animation: Animator) {
                dialog?.apply {
                    view.apply {
                        visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                        alpha = 0f
                    }
                    layout.apply {
                        visibility = View.VISIBLE
                        VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                        alpha = 0f
                        scaleX = 0.3f
                        scaleY = 0.3f
                    }
                }
            }

        })
    }

    /**
     * The callback defaults to a no-op. It and the dialog are replaced on each call and must be
     * set before start, since the start listener reads them.
     */
    fun show(dialog: BaseDialog, function: () -> Unit = {}) {
        this.listener = function
        this.dialog = dialog
        animatorSet.start()
    }

}
