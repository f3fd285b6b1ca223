/*
 * Plays a card's entrance: it drops into place while fading in and squashing, then wobbles left
 * and right before settling. Three 0-to-1 progress animators write scale, alpha and translation
 * onto the view held in a shared field, and an AnimatorSet plays them in order. showBreathAnime
 * sets that view and a callback and starts the set, whose listener fixes the start and end poses
 * and calls the callback on end or cancel.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards.card

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.aliyun.svideo.common.utils.ScreenUtils
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.growingio.android.sdk.autoburry.VdsAgent

class WordCardsCollectCardInAnimator {
    private var view: View? = null

    private object NoopInAction : () -> Unit {
        override fun invoke() {
        }
    }

    var listener: () -> Unit = NoopInAction

    /**
     * Stage one, 200 ms: translationY falls from screen height plus shockHeight to shockHeight,
     * alpha goes 0 to 1, scaleX grows to 1.08 and scaleY shrinks to 0.96. With no target, ofFloat
     * only supplies the progress value.
     */
    private val firstAnime = ObjectAnimator.ofFloat(0f, 1f).apply {
        repeatMode = ValueAnimator.RESTART
        duration = 200
        addUpdateListener { animation ->
            val progressValue = animation.animatedValue as? Float ?: return@addUpdateListener
            view?.apply {
                scaleX = 1f + 0.08f * progressValue
                scaleY = 1f - 0.04f * progressValue
                alpha = progressValue
                translationY =
                    ScreenUtils.getHeight(context) * (1 - progressValue) + shockHeight
            }
        }
    }


    /**
     * Stage two, 150 ms: translationX swings from +shockHeight to -shockHeight as scaleX narrows
     * to 0.94 and scaleY grows to 1.07.
     */
    private val secondAnime = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 150
        addUpdateListener { animation ->
            val progressValue = animation.animatedValue as? Float ?: return@addUpdateListener
            view?.apply {
                scaleX = 1.08f - 0.14f * progressValue
                scaleY = 1 - 0.01f + 0.08f * progressValue
                translationX = shockHeight - shockHeight * progressValue * 2
            }
        }
    }

    /**
     * Stage three, 150 ms: translationX returns to 0 and both scales return to 1.
     */
    private val thirdAnime = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 150
        addUpdateListener { animation ->
            val progressValue = animation.animatedValue as? Float ?: return@addUpdateListener
            view?.apply {
                scaleX = 1 - 0.06f + 0.06f * progressValue
                scaleY = 1.04f - 0.04f * progressValue
                translationX = -shockHeight + shockHeight * progressValue
            }
        }
    }

    /**
     * Declared after the animators but read only in their callbacks, which run after construction.
     */
    private var shockHeight: Float = dimenPx(R.dimen.dp_10).toFloat()


    private val animatorSet = AnimatorSet().apply {
        // Set on the AnimatorSet, this ease-in curve applies to each stage separately.
        interpolator = androidx.core.view.animation.PathInterpolatorCompat.create(0.420f, 0f, 1f, 1f)
        playSequentially(ArrayList<Animator>().apply {
            add(firstAnime)
            add(secondAnime)
            add(thirdAnime)
        })

        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Snaps the view to its final pose, opaque at full size and shockHeight below its
            // layout position, before the callback runs.
            override fun onAnimationEnd(animation: Animator) {
                view?.apply {
                    visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                    translationY = shockHeight
                }
                listener.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
                view?.apply {
                    visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                    translationY = shockHeight
                }
                listener.invoke()
            }

            // Visible but transparent before the first frame; stage one's updates then set
            // translation and alpha.
            override fun onAnimationStart(animation: Animator) {
                view?.apply {
                    visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 0f
                    translationY = -(ScreenUtils.getHeight(context) + shockHeight)
                }
            }
        })
    }

    /**
     * Each call replaces the view and callback that every listener reads.
     */
    fun showBreathAnime(view: View, function: () -> Unit) {
        this.view = view
        listener = function
        animatorSet.start()
    }
}
