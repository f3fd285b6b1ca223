package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.XLog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerEventListener(
    private val player: SimpleExoPlayer,
    private val activity: ReciteRecordResultActivity
) : Player.EventListener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        XLog.d("ReciteRecordResultActivity", "mVideoExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
        // State changes are ignored while the activity is paused, so an end reached then does not
        // rewind.
        if (activity.wasPaused) {
            return
        }
        // Once the video ends, both the video and the audio go back to zero so they start again
        // from the same point.
        if (playbackState == Player.STATE_ENDED) {
            player.seekTo(0)
            activity.audioPlayer?.seekTo(0L)
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        // Errors are only logged here. The player is left as it is.
        super.onPlayerError(error)
        XLog.e("ReciteRecordResultActivity", "onPlayerError: $error")
    }
}
