/*
 * Watches a result player for QRecordView: when playback ends it clears playWhenReady so the
 * player stays paused, and errors are only logged.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.XLog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

class ResultPlayerEventListener(private val player: SimpleExoPlayer, private val recordView: QRecordView)
    : Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // While the page is stopped, state changes are ignored, so an ended player keeps its
        // playWhenReady flag.
        if (recordView.onPageStop)return
        when (playbackState) {
            Player.STATE_ENDED -> {
                player.playWhenReady = false
            }
        }
    }
    override fun onPlayerError(error: ExoPlaybackException) {
        XLog.i("QRecordView", "onPlayerError: $error")
    }
}
