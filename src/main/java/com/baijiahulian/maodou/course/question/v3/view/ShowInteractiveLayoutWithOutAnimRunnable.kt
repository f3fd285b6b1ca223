/*
 * Places the main player at the top-left spot at once, using the same rect offsets as the animated
 * path, then posts ShowInteractiveLayoutWithOutAnimPostRunnable 100 ms later to swap scaling for a
 * fixed size. Unlike ShowInteractiveLayoutRunnable, it does not touch z or currentMainVideoZ and
 * does not show mvCover.
 */
package com.baijiahulian.maodou.course.question.v3.view

import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import android.graphics.Rect
import android.widget.ImageView

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * mv直接从大变小并移动到对应坐标
 */
internal class ShowInteractiveLayoutWithOutAnimRunnable(val container: QVideoReadPoemContainerView) : Runnable {
    override fun run() {
        val mainPosition = Rect()
        // Rects are read from the current layout, so this must run after the views have been laid
        // out.
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).getGlobalVisibleRect(mainPosition)

        val leftTopPosition = Rect()
        container.findViewById<ImageView>(R.id.leftTopBgImageView).getGlobalVisibleRect(leftTopPosition)

        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补前 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补前 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )

        //补偿左上角偏移
        leftTopPosition.left += AutoSizeUtils.dp2px(container.context, 11.5f)
        // Same 11.5 dp and 12.5 dp compensation as ShowInteractiveLayoutRunnable; changing it in
        // only one place makes the two paths end at different spots.
        leftTopPosition.top += AutoSizeUtils.dp2px(container.context, 12.5f)
        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补后 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补后 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).scaleX = 0.443f
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).scaleY = 0.446f
        // Same formula as the animated path. Example: adjusted left 120 px, player left 600 px and
        // 101.5 dp = 203 px gives a translationX of −683 px.
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).translationX =
            leftTopPosition.left.toFloat() - mainPosition.left - AutoSizeUtils.dp2px(container.context, 101.5f)
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).translationY =
            leftTopPosition.top.toFloat() - mainPosition.top - AutoSizeUtils.dp2px(container.context, 80f)

        // With a null handler the follow-up never runs, so the player stays scaled, and the
        // transparent view and the signal Lottie never appear.
        val handle = container.questionHandler
        if (handle != null) {
            handle.postDelayed(ShowInteractiveLayoutWithOutAnimPostRunnable(this), 100)
        }

    }
}
