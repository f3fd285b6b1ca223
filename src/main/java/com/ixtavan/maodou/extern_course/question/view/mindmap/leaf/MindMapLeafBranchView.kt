/*
 * Shows a mind-map leaf branch by stretching it vertically and fading it in, from half to full
 * scale and opacity over 300 ms. syncStart stores the caller's coroutine scope, and start launches
 * in it to show the view and run one shared animator. The animator's end or cancel callback calls
 * the listener that start stored last, which resumes the suspended caller.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.leaf

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat

import com.ixtavan.ei.common.utils.XLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MindMapLeafBranchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * Stays null until syncStart sets it; while it is null, start launches nothing and its
     * listener is never called.
     */
    private var mCoroutineScope: CoroutineScope? = null

    /**
     * Replaced on each start call.
     */
    private var mEndListener: (() -> Unit) = { }
    private val mAnime = ObjectAnimator
        .ofFloat(0.5f, 1f)
        .apply {
            interpolator = PathInterpolatorCompat.create(0.34f, 0.69f, 0.1f, 1f)
            duration = 300
            addUpdateListener {
                (it.animatedValue as? Float)?.run {
                    scaleY = this
                    alpha = this
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    mEndListener.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    mEndListener.invoke()
                }

                override fun onAnimationStart(animation: Animator) {
                    // Matches the animator's first value, so the view does not show at full
                    // opacity before the first update.
                    alpha = 0.5f
                }
            })
        }

    fun start(endListener: () -> Unit) {
        mCoroutineScope?.launch {
            visibility = VISIBLE
            mEndListener = endListener
            mAnime.start()
        }
    }

    // Suspends until the branch animation has ended or been cancelled.
    suspend fun syncStart(coroutineScope: CoroutineScope): Boolean {
        // Set before start, because start launches in this scope.
        mCoroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "leaf branch view sync start")
        return suspendCoroutine { continuation ->
            start {
                continuation.resume(true)
            }
        }
    }

}
