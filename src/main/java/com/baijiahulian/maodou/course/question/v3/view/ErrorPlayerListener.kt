/*
 * Watches the error-video player and switches the views around it. When the error clip ends, it
 * shows the left main cover, cancels the check timer and stops the error player. It then uses the
 * question handler to hide the error player and resume the right main player. When the player goes
 * idle, it replays the current error URL.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.google.android.exoplayer2.Player

/**
 * 错误视频播放器的状态监听
 */
internal class ErrorPlayerListener(private val viewV3 : QVideoReadPoemContainerView) : Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        XLog.d("QVideoReadPoemContainerView", "errorPlayer playWhenReady:$playWhenReady playbackState:$playbackState")
        if (playbackState == Player.STATE_ENDED) {
            XLog.d("QVideoReadPoemContainerView", "错误视频播放器回调 STATE_ENDED")
            viewV3.leftMainCover!!.visibility = View.VISIBLE
            viewV3.cancelCheckTimer()
            viewV3.errorPlayer?.playWhenReady=false
            // The view swap is posted through questionHandler, so it does not happen while that
            // handler is null.
            viewV3.questionHandler?.post {
                viewV3.leftErrorPlayer.visibility = View.GONE
                viewV3.rightMainPlayer.visibility = View.VISIBLE
                viewV3.rightMainPlayer.start()
            }
        }
        // Every STATE_IDLE report restarts playback of currentErrorUrl, so an idle player keeps
        // being sent back to the same clip.
        if (playbackState == Player.STATE_IDLE) {
            XLog.d("QVideoReadPoemContainerView", "错误视频播放器回调 STATE_IDLE")
            viewV3.playErrorUrl(viewV3.currentErrorUrl)
        }
    }
}

/** 左侧主视频封面 */
private val QVideoReadPoemContainerView.leftMainCover: ImageView
    get() = findViewById(R.id.leftMainCover)

/** 左侧错误视频播放器 */
private val QVideoReadPoemContainerView.leftErrorPlayer: CustomPlayerView
    get() = findViewById(R.id.leftErrorPlayer)

/** 右侧主播放器 */
private val QVideoReadPoemContainerView.rightMainPlayer: AliyunVodPlayerView
    get() = findViewById(R.id.rightMainPlayer)
