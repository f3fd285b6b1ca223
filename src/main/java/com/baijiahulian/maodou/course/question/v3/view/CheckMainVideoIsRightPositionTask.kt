/*
 * A timer task that checks the right main player against an expected position and play state, on
 * the view's thread. When they differ, it seeks back to the expected time and restores playing or
 * paused.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import java.util.TimerTask

/**
 * 检查右侧主视频的进度和播放状态，不符时重新定位并恢复状态
 */
internal class CheckMainVideoIsRightPositionTask(
    val viewV3: QVideoReadPoemContainerView,
    val isPlaying : Boolean,
    val timeStamp : Long
) : TimerTask() {
    override fun run() {
        // TimerTask runs on the timer's own thread, so the player is read and changed only inside
        // post on the view's thread.
        viewV3.post {
            XLog.d("QVideoReadPoemContainerView", "rightMainPlayer.currentPosition：" + viewV3.rightMainPlayer.currentPosition + " rightMainPlayer.isPlaying:" + viewV3.rightMainPlayer.isPlaying)
            // Allows 100 either side: with timeStamp 5000, a position from 4900 to 5100 with a
            // matching play state leaves the player alone.
            if (viewV3.rightMainPlayer.currentPosition < timeStamp - 100|| viewV3.rightMainPlayer.currentPosition > timeStamp + 100|| viewV3.rightMainPlayer.isPlaying != isPlaying) {
                XLog.d("QVideoReadPoemContainerView", "check come in")
                viewV3.rightMainPlayer.seekTo(timeStamp.toInt())
                if (isPlaying)
                    viewV3.rightMainPlayer.start()
                else
                    viewV3.rightMainPlayer.pause()
            }

        }
    }
}

/** 右侧主播放器 */
private val QVideoReadPoemContainerView.rightMainPlayer: AliyunVodPlayerView
    get() = findViewById(R.id.rightMainPlayer)
