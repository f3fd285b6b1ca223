/*
 * Plays a scale (0.5 to 1) and a fade-in (0 to 1) together on a microphone view, then runs a
 * callback. showAnime skips all of this when the view is already visible and fully opaque.
 * Otherwise it stores the view and callback in shared fields, and the animators' listeners read
 * those fields. Because the fields are shared, each run animates whichever view was passed last.
 */
package com.ixtavan.commonview.voicerecord.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordMicrophoneView

/**
 * Shows the microphone view with a combined scale and fade-in animation.
 */
class MicrophoneViewShowAnimator {

  private val scaleAnime = ValueAnimator.ofFloat(0.5f, 1f).apply {
    duration = 400
    // A y1 control value of 1.3 lets the curve rise above 1, so the scale briefly overshoots 1
    // before settling.
    var emphasizedDecelerateInterpolator =
        PathInterpolatorCompat.create(0.3f, 1.3f, 0.3f, 1f)
    interpolator = emphasizedDecelerateInterpolator
    addUpdateListener { animator ->
      val v = animator.animatedValue
      if (v is Float) {
        mView?.apply {
          this.scaleX = v
          this.scaleY = v
        }
      }
    }
  }

  private val alphaAnime =
    ValueAnimator.ofFloat(0f, 1f).apply {
      duration = 150
      // Control points (0,0) and (1,1) give a linear curve; alpha reaches 1 at 150 ms while scale
      // keeps running to 400 ms.
      interpolator = PathInterpolatorCompat.create(0f, 0f, 1f, 1f)
      addUpdateListener { animator ->
        val v = animator.animatedValue
        if (v is Float) {
          mView?.apply {
            this.alpha = v
          }
        }
      }
    }

  private val animatorSet = AnimatorSet().apply {
    playTogether(arrayListOf<Animator>().apply {
      add(scaleAnime)
      add(alphaAnime)
    })

    addListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator) {
      }

      override fun onAnimationEnd(animation: Animator) {
        mView?.apply {
          this.visibility = View.VISIBLE
          waveLottieView?.also { it.visibility = View.VISIBLE }
          countDownProgressView?.also { it.visibility = View.VISIBLE }
          voiceMicIcon?.also { it.visibility = View.VISIBLE }

          // Pins the final alpha at 1 in case the last update frame stopped short of the end
          // value.
          this.alpha = 1f
          waveLottieView?.also { it.alpha = 1f }
          countDownProgressView?.also { it.alpha = 1f }
          voiceMicIcon?.also { it.alpha = 1f }
        }

        XLog.debug("VoiceRecordView", "duang animator -> ${mView?.javaClass?.simpleName} : onAnimationEnd")
        listener()
      }

      // On cancel only visibility is restored; alpha and scale keep their last animated values,
      // but the callback still runs.
      override fun onAnimationCancel(animation: Animator) {
        mView?.visibility = View.VISIBLE
        XLog.debug("VoiceRecordView", "duang animator -> ${mView?.javaClass?.simpleName} : onAnimationCancel")
        listener()
      }

      override fun onAnimationStart(animation: Animator) {
        mView?.apply {
          this.visibility = View.VISIBLE
          waveLottieView?.also { it.visibility = View.VISIBLE }
          countDownProgressView?.also { it.visibility = View.VISIBLE }
          voiceMicIcon?.also { it.visibility = View.VISIBLE }

          // The root starts transparent so the first frame does not flash; the children stay at 1
          // because the parent's alpha already dims them.
          this.alpha = 0f
          waveLottieView?.also { it.alpha = 1f }
          countDownProgressView?.also { it.alpha = 1f }
          voiceMicIcon?.also { it.alpha = 1f }
        }
      }
    })
  }

  /**
   * Stays null until the first showAnime call, so the listeners do nothing before then.
   */
  private var mView: VoiceRecordMicrophoneView? = null
  var listener: () -> Unit = {}

  fun showAnime(
    view: VoiceRecordMicrophoneView,
    function: () -> Unit = {}
  ) {
    // A visible view at alpha 0.5 still animates; only a visible view at alpha 1 calls function
    // straight away.
    if (view.visibility != View.VISIBLE || view.alpha < 1) {
      mView = view
      listener = function
      animatorSet.start()
    } else function()
  }
}
