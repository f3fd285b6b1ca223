/*
 * Flies a card view toward a target view while it shrinks to nothing and spins, then hides it.
 * showThrowAnime works out the center-to-center offset once and stores it with the view and
 * callback in fields. It then starts one 800 ms animator whose updates scale the view by 1 minus
 * progress, rotate it up to 270 degrees and move it by progress times the offset. When the
 * animator ends or is cancelled, the view is made invisible and the callback runs.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards.card

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.growingio.android.sdk.autoburry.VdsAgent

class WordCardsCollectCardThrowAnimator {
    private var view: View? = null

    /**
     * Total offset to the target, set by showThrowAnime. These fields share names with View's own
     * properties, so the update lambda qualifies them with this@ to read these fields.
     */
    private var translationX = 0f

    private var translationY = 0f

    private object NoopThrowAction : () -> Unit {
        override fun invoke() {
        }
    }

    private var listener: () -> Unit = NoopThrowAction

    private val animator = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 800
        interpolator = androidx.core.view.animation.PathInterpolatorCompat.create(0.420f, 0f, 0.580f, 1f)
        addUpdateListener { animation ->
            val progressValue = animation.animatedValue as? Float ?: return@addUpdateListener
            view?.apply {
                scaleX = 1 - progressValue
                scaleY = 1 - progressValue
                rotation = 270 * progressValue
                translationY = this@WordCardsCollectCardThrowAnimator.translationY * progressValue
                translationX = this@WordCardsCollectCardThrowAnimator.translationX * progressValue
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                view?.apply {
                    visibility = View.INVISIBLE
                    VdsAgent.onSetViewVisibility(this, View.INVISIBLE)
                }
                listener.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
                view?.apply {
                    visibility = View.INVISIBLE
                    VdsAgent.onSetViewVisibility(this, View.INVISIBLE)
                }
                listener.invoke()
            }

            override fun onAnimationStart(animation: Animator) {
                view?.apply {
                    visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                    scaleX = 1f
                    scaleY = 1f
                }
            }
        })
    }

    /**
     * The view's parent must be a View, or the casts below throw. Offsets come from layout bounds,
     * so translation already on either view is not counted. Example: parent left 100 and card
     * 20..120 give a center x of 170; a target at 300..400 gives 350, so translationX is 180.
     */
    fun showThrowAnime(
        view: View,
        targetView: View,
        function: () -> Unit
    ) {
        this.view = view
        // card center, offset by its parent's position, so it shares the target's coordinate space
        val srcCenterX = view.parent.let {
            (it as View).left + (view.left + view.right) * 0.5f
        }
        val srcCenterY = view.parent.let {
            (it as View).top + (view.top + view.bottom) * 0.5f
        }
        val targetCenterX = (targetView.left + targetView.right) * 0.5f
        val targetCenterY = (targetView.top + targetView.bottom) * 0.5f//这里需要targetView的属性值
        translationX = targetCenterX - srcCenterX
        translationY = targetCenterY - srcCenterY
        listener = function
        animator.start()
    }
}
