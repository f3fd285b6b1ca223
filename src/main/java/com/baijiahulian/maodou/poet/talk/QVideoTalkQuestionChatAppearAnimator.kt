/*
 * Fades a view from transparent to opaque over 200 ms, then runs a caller's callback. Each
 * showFadeInAnimation call replaces the target view and the callback used by one reusable
 * AnimatorSet, so the start, end and cancel handlers act on whatever view was passed last.
 */
package com.baijiahulian.maodou.poet.talk

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.ixtavan.ei.common.utils.XLog

class QVideoTalkQuestionChatAppearAnimator {

    private val TAG = "QVideoTalkQuestionChatShowAnimator"
    private var mView: View? = null
    var listener: () -> Unit = {}

    /**
     * The animator has no target object, so the update listener copies each animated value onto
     * whichever view mView holds at that frame.
     */
    private val fadeInAnimator = ObjectAnimator.ofFloat(0F, 1F).apply {
        duration = 200L
        addUpdateListener {
            (it.animatedValue as? Float)?.let { alpha ->
                mView?.alpha = alpha
            }
        }
    }

    private val animatorSet = AnimatorSet().also {
        it.playSequentially(ArrayList<Animator>().also { list ->
            list.add(fadeInAnimator)
        })
        // End and cancel both leave the view visible and run the callback, so callers are notified
        // whether the fade completes or is cut short.
        it.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Alpha is zeroed before the view is made visible, so it does not appear at full
                // opacity before the first frame.
                mView?.apply {
                    alpha = 0F
                }?.let {
                    it.visibility = View.VISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                mView?.visibility = View.VISIBLE
                XLog.debug(TAG, "fadeIn animator -> ${mView?.javaClass?.simpleName} : onAnimationEnd")
                listener.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
                mView?.visibility = View.VISIBLE
                XLog.debug(TAG, "fadeIn animator -> ${mView?.javaClass?.simpleName} : onAnimationCancel")
                listener.invoke()
            }
        })
    }

    fun showFadeInAnimation(view: View?, function: () -> Unit) {
        this.mView = view
        this.listener = function
        animatorSet.start()
    }
}
