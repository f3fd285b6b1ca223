/*
 * Fades a VoiceRecordMicrophoneView out and then hides it, calling a completion callback when the
 * fade ends or is cancelled. startAnime stores the view and callback in fields, and the animator
 * listeners read those fields. The alpha animator writes the container's alpha on each frame. The
 * set's listener fixes the visibility and alpha of the container and its children at start, end
 * and cancel.
 */
package com.ixtavan.maodou.extern_course.view.voicerecord.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordMicrophoneView
import com.growingio.android.sdk.autoburry.VdsAgent

class MicrophoneViewDismissAnimator {

    /**
     * Runs for 100 ms from 1 to 0. Each frame copies the value to the container only; the children
     * keep their own alpha.
     */
    private val alphaAnimator: ValueAnimator = ValueAnimator.ofFloat(1F, 0F).apply {
        duration = 100
        addUpdateListener { valueAnimator ->
            (valueAnimator.animatedValue as? Float)?.let { value ->
                microphoneView?.alpha = value
            }
        }
    }

    /**
     * The set holds only alphaAnimator, so its start, end and cancel callbacks mark the bounds of
     * the single fade.
     */
    private val animatorSet = AnimatorSet().apply {
        playTogether(alphaAnimator)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Hides the container, but sets its children visible at full alpha so that they show
            // once the container is shown again. The container's alpha stays at 0.
            override fun onAnimationEnd(animation: Animator) {
                microphoneView?.let {
                    it.visibility = View.GONE
                    // Each visibility change on these views is also passed to VdsAgent.
                    VdsAgent.onSetViewVisibility(it, View.GONE)
                }

                microphoneView?.waveLottieView?.visibility = View.VISIBLE
                microphoneView?.countDownProgressView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                microphoneView?.voiceMicIcon?.visibility = View.VISIBLE

                microphoneView?.alpha = 0F
                microphoneView?.waveLottieView?.alpha = 1F
                microphoneView?.countDownProgressView?.alpha = 1F
                microphoneView?.voiceMicIcon?.alpha = 1F

                XLog.instance.debug(
                    "VoiceRecordView",
                    "duang animator -> ${microphoneView?.javaClass?.simpleName} : onAnimationEnd"
                )
                listener.invoke()
            }

            // Sets every part visible and opaque so the fade always starts from a full view.
            override fun onAnimationStart(animation: Animator) {
                microphoneView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }

                microphoneView?.waveLottieView?.visibility = View.VISIBLE
                microphoneView?.countDownProgressView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                microphoneView?.voiceMicIcon?.visibility = View.VISIBLE

                microphoneView?.alpha = 1F
                microphoneView?.waveLottieView?.alpha = 1F
                microphoneView?.countDownProgressView?.alpha = 1F
                microphoneView?.voiceMicIcon?.alpha = 1F
            }

            // Restores only the container's visibility; alpha keeps whatever value the fade had
            // reached.
            override fun onAnimationCancel(animation: Animator) {
                microphoneView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                XLog.instance.debug(
                    "VoiceRecordView",
                    "duang animator -> ${microphoneView?.javaClass?.simpleName} : onAnimationCancel"
                )
                listener.invoke()
            }

        })
    }

    private var microphoneView: VoiceRecordMicrophoneView? = null

    /**
     * Replaced on each animated start; the no-op default covers runs before any start.
     */
    var listener: () -> Unit = EmptyListener

    fun startAnime(
        microphoneView: VoiceRecordMicrophoneView,
        listener: () -> Unit = EmptyAction
    ) {
        // Only a fully visible view is animated; otherwise the callback runs right away
        if (microphoneView.visibility != View.VISIBLE || microphoneView.alpha != 1F) {
            listener()
            return
        }

        this.microphoneView = microphoneView
        this.listener = listener
        animatorSet.start()
    }

    /**
     * No-op default for the listener field.
     */
    private object EmptyListener : () -> Unit {
        override fun invoke() = Unit
    }

    /**
     * No-op default for the listener parameter of startAnime.
     */
    private object EmptyAction : () -> Unit {
        override fun invoke() = Unit
    }

}
