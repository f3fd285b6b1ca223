/*
 * Plays a 300 ms appear animation on a VoiceRecordRepeatView's maodouView and voicePlay children,
 * then runs a caller callback. showAnime stores the target view and callback in mView and
 * listener, and starts one AnimatorSet. That set runs three value animators at once, and each
 * writes its current value onto both children. The set's listener forces the final visibility and
 * alpha, then invokes the callback.
 */
package com.ixtavan.commonview.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordRepeatView

class VoiceRecordRepeatViewShowAnimator {

    /**
     * Stays null until the first showAnime call that animates, so until then the update listeners
     * change nothing.
     */
    private var mView: VoiceRecordRepeatView? = null

    //点击出现，平移动画（50dp -> 0dp）
    private val positionAnime = ValueAnimator.ofFloat(*floatArrayOf(R.dimen.dp_50.dimenPx.toFloat(), 0f)).apply {
        duration = 300
        interpolator = PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f)
        // The two children move in mirror image: at the start maodouView sits at +50dp and
        // voicePlay at -50dp, and both reach 0 together.
        addUpdateListener {
            val value = it.animatedValue as? Float ?: return@addUpdateListener
            mView?.maodouView?.translationX = value
            mView?.voicePlay?.translationX = -value
        }
    }

    //点击出现，缩放动画（0.5 -> 1）
    private val scaleAnime = ValueAnimator.ofFloat(*floatArrayOf(0.5f, 1f)).apply {
        duration = 300
        interpolator = PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f)
        addUpdateListener {
            val value = it.animatedValue as? Float ?: return@addUpdateListener
            mView?.maodouView?.scaleX = value
            mView?.maodouView?.scaleY = value
            mView?.voicePlay?.scaleX = value
            mView?.voicePlay?.scaleY = value
        }
    }
    //点击出现，透明度动画（0 -> 1）
    private val alphaAnime = ValueAnimator.ofFloat(*floatArrayOf(0f, 1f)).apply {
        // Runs 200 ms, so the children are fully opaque 100 ms before the slide and scale finish.
        duration = 200
        interpolator = PathInterpolatorCompat.create(0f, 0f, 1f, 1f)
        addUpdateListener {
            val value = it.animatedValue as? Float ?: return@addUpdateListener
            mView?.maodouView?.alpha = value
            mView?.voicePlay?.alpha = value
        }
    }

    private val animatorSet = AnimatorSet().apply {
        // All three animators start at once, so the set ends with the longest one, at 300 ms.
        playTogether(mutableListOf<Animator>(scaleAnime, alphaAnime, positionAnime))
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
                mView?.visibility = View.VISIBLE
                mView?.maodouView?.visibility = View.VISIBLE
                mView?.voicePlay?.visibility = View.VISIBLE
                // Setting alpha back to 1 here lets the next showAnime call on this view take the
                // immediate-callback branch.
                mView?.alpha = 1f
                mView?.maodouView?.alpha = 1f
                mView?.voicePlay?.alpha = 1f
                XLog.debug("VoiceRecordView","duang animator -> ${mView?.javaClass?.simpleName} : onAnimationEnd")
                listener()
            }

            // Only the container's visibility is restored here; the children keep the alpha and
            // transform of the last frame drawn.
            override fun onAnimationCancel(animation: Animator) {
                mView?.visibility = View.VISIBLE
                XLog.debug("VoiceRecordView","duang animator -> ${mView?.javaClass?.simpleName} : onAnimationCancel")
                listener()
            }

            override fun onAnimationStart(animation: Animator) {
                mView?.visibility = View.VISIBLE
                mView?.maodouView?.visibility = View.VISIBLE
                mView?.voicePlay?.visibility = View.VISIBLE
                mView?.alpha = 1f
                mView?.maodouView?.alpha = 0.5f
                mView?.voicePlay?.alpha = 0.5f
            }
        })
    }

    /**
     * Replaced on every showAnime call that animates, so only the most recent callback runs when
     * the set finishes.
     */
    var listener: () -> Unit = {}

    /**
     * 默认无监听
     * view 已完全显示时直接回调，否则播放出现动画，结束或取消后回调
     */
    fun showAnime(view: VoiceRecordRepeatView, function: () -> Unit = {}) {
        // When the view is already fully shown, the callback runs synchronously, and mView and
        // listener keep their previous values.
        if (view.visibility == View.VISIBLE && view.alpha >= 1) {
            function()
        } else {
            mView = view
            listener = function
            animatorSet.start()
        }
    }

}
