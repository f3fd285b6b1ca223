/*
 * Listens to the animator owned by ShowInteractiveLayoutRunnable; every event is logged. At end it
 * turns the player's scaled appearance into a real layout size of 162dp by 129dp at scale 1. It
 * then re-finds transparentLeftTopView by id, hides mvCover and restores the main player's z from
 * currentMainVideoZ. Last, it shows the top-left view and starts the signal Lottie.
 */
package com.baijiahulian.maodou.course.question.v3.view

import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import android.animation.Animator
import android.view.View
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import me.jessyan.autosize.utils.AutoSizeUtils

class ShowInteractiveLayoutAnimatorListener(private val owner: ShowInteractiveLayoutRunnable) :
    Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showInteractiveLayout onAnimationRepeat"
        )
    }

    override fun onAnimationEnd(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showInteractiveLayout onAnimationEnd"
        )
        // The same layoutParams object is edited and then reassigned below; reassignment is what
        // makes the view lay out again with the new size.
        val layoutParams = owner.container.rightMainPlayer.layoutParams
        layoutParams.width = AutoSizeUtils.dp2px(owner.container.context, 162f)
        layoutParams.height = AutoSizeUtils.dp2px(owner.container.context, 129f)
        // Scale goes back to 1 in the same step, so the new 162x129dp size is not multiplied by a
        // leftover zoom.
        owner.container.rightMainPlayer.scaleX = 1f
        owner.container.rightMainPlayer.scaleY = 1f
        owner.container.rightMainPlayer.layoutParams = layoutParams
        // Looked up again by id, so the field points at the view in the layout rather than a
        // reference held from earlier.
        owner.container.transparentLeftTopView =
            owner.container.findViewById(R.id.transparentXmlLeftTopView)
        owner.container.mvCover.visibility = View.GONE
        // Uses the z saved into currentMainVideoZ, putting the player back in its normal drawing
        // order.
        owner.container.rightMainPlayer.z = owner.container.currentMainVideoZ
        owner.container.transparentLeftTopView?.visibility = View.VISIBLE
        owner.container.playSignalLottie(true)
    }

    override fun onAnimationCancel(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showInteractiveLayout onAnimationCancel"
        )
    }

    override fun onAnimationStart(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showInteractiveLayout onAnimationStart"
        )
    }

}
