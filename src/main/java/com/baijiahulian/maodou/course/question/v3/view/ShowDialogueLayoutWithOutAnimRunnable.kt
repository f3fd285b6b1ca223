/*
 * Reaches the same end state as the animated dialogue layout at once. It pauses and hides the side
 * music-video player and white image. It sets the main player's scale and translation directly and
 * hides transparentLeftTopView. After 100 ms it stops the signal Lottie through
 * ShowDialogueLayoutWithOutAnimDelayedRunnable. Unlike the animated path it neither saves nor
 * changes the player's z.
 */
package com.baijiahulian.maodou.course.question.v3.view

import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import android.graphics.Rect
import android.view.View
import com.ixtavan.ei.common.utils.XLog
import me.jessyan.autosize.utils.AutoSizeUtils

class ShowDialogueLayoutWithOutAnimRunnable(val container: QVideoReadPoemContainerView) :
    Runnable {
    override fun run() {
        container.mvPlayer?.playWhenReady = false
        container.rightMvPlayer.visibility = View.INVISIBLE
        container.whiteContainerImageView.visibility = View.INVISIBLE
        val leftTopPosition = Rect()
        container.rightMainPlayer.getGlobalVisibleRect(leftTopPosition)
        val mainPosition = Rect()
        container.rightMainBgImageView.getGlobalVisibleRect(mainPosition)
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补前 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补前 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )
        // The 24dp and 17.5dp offsets are added only to mainPosition and show up in the 补后 log
        // lines.
        mainPosition.left += AutoSizeUtils.dp2px(container.context, 24f)
        mainPosition.top += AutoSizeUtils.dp2px(container.context, 17.5f)
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补后 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补后 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )
        // These match the end values of the scale animators in ShowDialogueLayoutRunnable, so both
        // paths leave the player the same size.
        container.rightMainPlayer.scaleX = 2.253f
        container.rightMainPlayer.scaleY = 2.24f
        container.rightMainPlayer.translationX = 0f
        container.rightMainPlayer.translationY = 0f
        container.transparentLeftTopView?.visibility = View.GONE

        // With a null questionHandler nothing is posted and the signal Lottie is not turned off.
        container.questionHandler?.postDelayed(
            ShowDialogueLayoutWithOutAnimDelayedRunnable(this),
            100
        )
    }
}
