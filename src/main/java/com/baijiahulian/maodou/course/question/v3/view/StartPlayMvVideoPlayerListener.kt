/*
 * Stores every playback state the mv player reports in container.mvPlaybackState, so the container
 * always holds the latest one; playWhenReady is only logged.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.utils.XLog
import com.google.android.exoplayer2.Player

internal class StartPlayMvVideoPlayerListener(private val parent: StartPlayMvVideoRunnable) : Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        XLog.instance.debug("QVideoReadPoemContainerView", "mvPlayer playWhenReady:$playWhenReady playbackState:$playbackState")
        parent.container.mvPlaybackState = playbackState
    }
}
