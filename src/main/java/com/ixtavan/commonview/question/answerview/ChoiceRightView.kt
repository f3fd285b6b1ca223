/*
 * Shows an option marked as the right answer and plays its entrance animation as a suspend call.
 * playAnim builds three animator sets and starts each one separately. The first fades in and pops
 * the whole view, the second pops the tick background after 50 ms, and the third pops the tick
 * icon after 100 ms. The caller resumes when the tick set ends or is cancelled. AnimListener also
 * makes the view visible at zero alpha when the tick set starts.
 */
package com.ixtavan.commonview.question.answerview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.binding.ChoiceOptionRightBinding
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ChoiceRightView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Inflates the option layout with this view as its parent, so the tick icon and its background
     * are reached through binding.
     */
    private val binding = ChoiceOptionRightBinding.inflate(LayoutInflater.from(context), this)

    // Suspends until the tick animation has ended or been cancelled.
    suspend fun playAnim(): Boolean {
        // The coroutine stays suspended until AnimListener resumes the continuation, and the
        // result is true on both end and cancel.
        return suspendCoroutine { continuation ->
            val rootSet = AnimatorSet()
            // The five keyframes are spread evenly over 400 ms, giving 100 ms per step: 1 → 1.1 →
            // 0.95 → 1.025 → 1, an overshoot that settles at full size.
            val scaleX = ObjectAnimator.ofFloat(binding.root, "scaleX", 1f, 1.1f, .95f, 1.025f,1f).apply {
                interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
                duration = 400
            }
            val scaleY = ObjectAnimator.ofFloat(binding.root, "scaleY", 1f, 1.1f, .95f, 1.025f,1f).apply {
                interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
                duration = 400
            }
            // The tick starts at scale 0, so it grows from nothing, while the root only pulses
            // around full size.
            val scaleXTick = ObjectAnimator.ofFloat(binding.optionSelectonIcon, "scaleX",0f,1.1f, .95f, 1.025f,1f).apply {
                interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
                duration = 400
            }
            val scaleYTick = ObjectAnimator.ofFloat(binding.optionSelectonIcon, "scaleY", 0f,1.1f, .95f, 1.025f,1f).apply {
                interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
                duration = 400
            }
            val tickSet = AnimatorSet().apply {
                this.play(scaleYTick).with(scaleXTick)
                startDelay = 100
            }

            val scaleXTickBg = ObjectAnimator.ofFloat(binding.optionSelectonIconBg, "scaleX", 0f,1.1f, .95f, 1.025f,1f).apply {
                interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
                duration = 400
            }
            val scaleYTickBg = ObjectAnimator.ofFloat(binding.optionSelectonIconBg, "scaleY", 0f,1.1f, .95f, 1.025f,1f).apply {
                interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
                duration = 400
            }
            val bgSet = AnimatorSet().apply {
                this.play(scaleYTickBg).with(scaleXTickBg)
                startDelay = 50
            }
            // The fade targets the whole view and lasts 200 ms, half the length of the scale
            // pulse.
            val alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
                duration = 200
            }
            rootSet.play(alpha).with(scaleX).with(scaleY)

            // Only the tick set carries the listener. It finishes last: root at 400 ms, background
            // at 50 + 400 = 450 ms, tick at 100 + 400 = 500 ms. Its end therefore marks the whole
            // sequence done.
            tickSet.addListener(AnimListener(rootSet, continuation, this))

            // Each set is started on its own, so each start delay counts from this same moment.
            rootSet.start()
            bgSet.start()
            tickSet.start()
            XLog.d("V3SelectionAdapter", "choice right play anim")
        }
    }

    class AnimListener(
            val set: AnimatorSet,
            val continuation: Continuation<Boolean>,
            val view: ChoiceRightView
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            set.removeListener(this)
            XLog.d("V3SelectionAdapter", "onAnimationEnd")
            continuation.resume(true)
        }

        /**
         * A cancel also resumes with true, so the caller cannot tell a cancelled animation from a
         * finished one.
         */
        override fun onAnimationCancel(animation: Animator) {
            continuation.resume(true)

        }

        /**
         * Setting alpha to 0 as the view becomes visible keeps it from flashing at full opacity
         * before the fade runs. The VdsAgent call reports the visibility change to the GrowingIO
         * SDK.
         */
        override fun onAnimationStart(animation: Animator) {
            view.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(view, View.VISIBLE)
            view.alpha = 0F
        }
    }

}
