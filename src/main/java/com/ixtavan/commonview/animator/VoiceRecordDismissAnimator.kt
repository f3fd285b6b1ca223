/*
 * Fades a VoiceRecordRepeatView's two child views from full opacity to zero over 200 ms, then
 * hides them and the view itself. showAnime stores the target view and callback in shared fields
 * before starting the single AnimatorSet, whose update, start, end and cancel callbacks read those
 * fields. A view that is not visible skips the animation and gets the callback at once.
 */
package com.ixtavan.commonview.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordRepeatView
import com.growingio.android.sdk.autoburry.VdsAgent

class VoiceRecordDismissAnimator {

    private val alphaAnimator = ObjectAnimator.ofFloat(1.0f, 0.0f).apply {
        duration = 200
        // Control points (0,0) and (1,1) make a straight line, so the fade is linear: halfway, at
        // 100 ms, alpha is 0.5.
        interpolator = PathInterpolatorCompat.create(0f, 0f, 1f, 1f)
        addUpdateListener {
            val value = it.animatedValue as? Float ?: return@addUpdateListener
            repeatView?.maodouView?.alpha = value
            repeatView?.voicePlay?.alpha = value
        }

    }

    private val animatorSet = AnimatorSet().apply {
        playTogether(alphaAnimator)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                repeatView?.let {
                    it.visibility = View.GONE
                    // Each direct visibility change is also reported to the analytics agent.
                    VdsAgent.onSetViewVisibility(it, View.GONE)
                }
                repeatView?.maodouView?.visibility = View.GONE
                repeatView?.voicePlay?.visibility = View.GONE
                // Children end hidden but with alpha 0.5, not the 0 the fade reached.
                repeatView?.maodouView?.alpha = 0.5f
                repeatView?.voicePlay?.alpha = 0.5f
                XLog.debug("VoiceRecordView", "duang animator -> ${repeatView?.javaClass?.simpleName} : onAnimationEnd")
                listener()
            }

            // On cancel the children keep whatever alpha the last frame set, yet listener still
            // runs, so callers hear back on both end and cancel.
            override fun onAnimationCancel(animation: Animator) {
                repeatView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                XLog.debug("VoiceRecordView", "duang animator -> ${repeatView?.javaClass?.simpleName} : onAnimationCancel")
                listener()
            }

            // Resets opacity to 1 before the first frame, since an earlier run leaves the children
            // at 0.5.
            override fun onAnimationStart(animation: Animator) {
                repeatView?.let {
                    it.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(it, View.VISIBLE)
                }
                repeatView?.maodouView?.visibility = View.VISIBLE
                repeatView?.voicePlay?.visibility = View.VISIBLE
                repeatView?.maodouView?.alpha = 1f
                repeatView?.voicePlay?.alpha = 1f
            }

        })
    }

    private var repeatView: VoiceRecordRepeatView? = null
    var listener = {}

    /** Fades the view out if it is visible; otherwise calls [function] right away. */
    fun showAnime(view: VoiceRecordRepeatView, function: () -> Unit = {}) {
        if (view.visibility == View.VISIBLE) {
            // Set before start because the callbacks read these fields rather than the arguments.
            this.repeatView = view
            listener = function
            animatorSet.start()
        } else {
            function()
        }
    }
}
