/*
 * Drives a press-and-release scale effect on one card view. A press grows the view from 1.0 to
 * 1.1, and a release shrinks it back, each over 200 ms with the same ease-in curve. Both animators
 * write to the shared mView, so they move whichever view was stored last. A release stores a
 * callback that runs when the shrink ends or is cancelled, and a new press clears that callback
 * first.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards.card

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.growingio.android.sdk.autoburry.VdsAgent

class QWordCardsCollectCardTouchAnimator {
    private object NoopCallback : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Animates a plain 0–1 fraction and maps it to a scale in the listener, so the target view can
     * change between runs; a fraction of 0.5 gives a scale of 1.05.
     */
    private val downAnime = ObjectAnimator.ofFloat(0f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.42f, 0f, 1f, 1f)
        duration = 200
        addUpdateListener { animation ->
            (animation.animatedValue as? Float)?.let { value ->
                    val scaleValue = value * 0.1f + 1f
                   mView?.scaleX = scaleValue
                   mView?.scaleY = scaleValue
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Android also calls this after a cancel, so a press cut short by a release still sets
            // the scale to 1.1 before the shrink starts.
            override fun onAnimationEnd(animation: Animator) {
                mView?.scaleX = 1.1f
                mView?.scaleY = 1.1f
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    private val upAnime = ObjectAnimator.ofFloat(0f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.42f, 0f, 1f, 1f)
        duration = 200
        addUpdateListener { animation ->
            (animation.animatedValue as? Float)?.let { value ->
                val scaleValue = 1.1f - value * 0.1f
                mView?.scaleX = scaleValue
                mView?.scaleY = scaleValue
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mView?.scaleX = 1.0f
                mView?.scaleY = 1.0f
            }

            override fun onAnimationEnd(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mListener()
            }

            override fun onAnimationCancel(animation: Animator) {
                mView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                mView?.scaleX = 1.0f
                mView?.scaleY = 1.0f
                // A cancel calls this handler and then onAnimationEnd, so the callback runs twice
                // unless it was first replaced with NoopCallback.
                mListener()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    private var mView: View? = null
    var mListener: () -> Unit = NoopCallback
        private set

    fun showDownAnime(view: View) {
        if (upAnime.isRunning) {
            // The new press replaces the release, so its callback is dropped before the cancel.
            mListener = NoopCallback
            upAnime.cancel()
        }
        this.mView = view
        downAnime.start()
    }

    fun showUpAnime(view: View, function: () -> Unit) {
        this.mListener = function

        // While a press is still growing, mView already holds the pressed view, so the view
        // argument is not stored on this path.
        if (downAnime.isRunning) {
            downAnime.cancel()
            upAnime.start()
        } else {
            this.mView = view
            upAnime.start()
        }
    }
}
