package com.ixtavan.maodou.extern_course.view.stemview

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.maodou.extern_course.R

/**
 * The speaker beside a stem: it pulses while the stem's audio plays. type 0 is the small
 * speaker, 1 the large one.
 */
class CommonVoiceLottieView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LottieAnimationView(context, attrs) {

    private var listener: Animator.AnimatorListener? = null
    private val pulse = ValueAnimator.ofFloat(1f, 1.15f, 1f).apply {
        duration = 600
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            val value = it.animatedValue as Float
            scaleX = value
            scaleY = value
        }
    }

    init {
        setImageResource(R.drawable.extern_icon_voice)
    }

    /** Shows the speaker of the given type without playing. */
    fun showLottieAnime(type: Int) {
        setImageResource(if (type == 1) R.drawable.extern_icon_voice_large else R.drawable.extern_icon_voice)
    }

    /** Plays, telling [listener] when the play starts and ends. */
    fun playLottieAnime(listener: Animator.AnimatorListener?) {
        setAnimatorListener(listener)
        startPulse()
    }

    fun playAnime(type: Int) {
        showLottieAnime(type)
        startPulse()
    }

    fun startVoiceAnimation(type: Int) {
        playAnime(type)
    }

    fun stopVoiceAnimation() {
        stopAnime()
    }

    fun stopAnime() {
        pulse.cancel()
        scaleX = 1f
        scaleY = 1f
        listener?.onAnimationEnd(pulse)
    }

    fun setAnimatorListener(listener: Animator.AnimatorListener?) {
        this.listener = listener
    }

    private fun startPulse() {
        listener?.onAnimationStart(pulse)
        pulse.start()
    }
}
