/*
 * Listens to the zoom animator that ShowDialogueLayoutRunnable builds, logging each event. At
 * start it hides transparentLeftTopView. At end it puts the main player's z back to the
 * currentMainVideoZ saved before the runnable raised it to 100, then stops the signal Lottie.
 */
package com.baijiahulian.maodou.course.question.v3.view

import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import android.animation.Animator
import android.view.View
import com.ixtavan.ei.common.utils.XLog

class ShowDialogueLayoutAnimatorListener(private val owner: ShowDialogueLayoutRunnable) :
    Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout onAnimationRepeat"
        )
    }

    override fun onAnimationEnd(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout onAnimationEnd"
        )
        // Undoes the z of 100f set just before the animation started, so the player drops back
        // among its siblings.
        owner.container.rightMainPlayer.z = owner.container.currentMainVideoZ
        owner.container.playSignalLottie(false)
    }

    /**
     * Only logs; Animator still calls onAnimationEnd after a cancel, so z is restored there.
     */
    override fun onAnimationCancel(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout onAnimationCancel"
        )

    }

    override fun onAnimationStart(animation: Animator) {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout onAnimationStart"
        )
        owner.container.transparentLeftTopView?.visibility = View.GONE
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout transparentLeftTopView:${owner.container.transparentLeftTopView}"
        )
    }

}
