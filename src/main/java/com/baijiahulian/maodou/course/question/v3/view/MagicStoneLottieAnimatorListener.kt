/*
 * Drives the magic-stone display around its Lottie animation. On start it shows or hides the limit
 * image based on the shared flag Constants.isMagicStoneUpToLimit. One second after the end it
 * detaches itself, hides the four magic-stone views and calls the container's
 * doGoneWhenMagicLottieFinished. That delayed cleanup is posted through container.questionHandler,
 * so when the handler is null nothing after the end runs.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.Constants

internal class MagicStoneLottieAnimatorListener(private val container: QVideoReadPoemContainerView) :
    Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        XLog.instance.debug("QVideoReadPoemContainerView", "magicStoneView onAnimationEnd() called")
        //1s后再隐藏
        container.questionHandler?.postDelayed({
            // The listener removes itself here, inside the delayed block, so it stays attached
            // during the one-second wait and gets no further callbacks from this view afterwards.
            container.findViewById<LottieAnimationView>(R.id.magicStoneView)
                .removeAnimatorListener(this@MagicStoneLottieAnimatorListener)
            container.findViewById<View>(R.id.magicStoneBg).visibility = View.GONE
            container.findViewById<LottieAnimationView>(R.id.magicStoneView).visibility = View.GONE
            container.findViewById<LottieAnimationView>(R.id.magicStoneAdd).visibility = View.GONE
            container.findViewById<ImageView>(R.id.magicStoneLimit).visibility = View.GONE
            container.doGoneWhenMagicLottieFinished()
        }, 1000)
    }

    override fun onAnimationStart(animation: Animator) {
        XLog.instance.debug("QVideoReadPoemContainerView", "onAnimationStart")
        // At the limit, the limit image takes the place of the add animation. Otherwise only the
        // limit image is hidden, and magicStoneAdd keeps whatever visibility it already had.
        if (Constants.isMagicStoneUpToLimit) {
            container.findViewById<ImageView>(R.id.magicStoneLimit).visibility = View.VISIBLE
            container.findViewById<LottieAnimationView>(R.id.magicStoneAdd).visibility = View.GONE
        } else {
            container.findViewById<ImageView>(R.id.magicStoneLimit).visibility = View.GONE
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
