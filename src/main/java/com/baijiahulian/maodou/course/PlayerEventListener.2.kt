package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.XLog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerEventListener(val player: SimpleExoPlayer, val activity: RecordResultActivity) : Player.EventListener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        XLog.debug("RecordResultActivity","mVideoExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
        // Once the page has stopped, state changes are ignored, leaving the activity's timer and
        // list selection untouched.
        if(activity.isOnPageStop){ return }
        when (playbackState) {
            Player.STATE_READY -> {
                activity.videoDurationInMillis = activity.videoExoPlayer.duration;
                // The flag makes callCulInsertTime run only once, whichever of the first READY or
                // an error comes first.
                if (!activity.isHasReadyAudioData) {
                    activity.isHasReadyAudioData = true;
                    activity.callCulInsertTime();
                }
                XLog.debug("RecordResultActivity","DURING : ${activity.videoDurationInMillis}");
                // The timer starts only when playback will actually run. A paused READY leaves it
                // off.
                if (playWhenReady) {
                    activity.startTimer3();
                }
            }
            Player.STATE_BUFFERING -> {
                // The timer stops during buffering, so it does not advance while playback is
                // stalled.
                activity.timer?.cancel()
            }
            Player.STATE_ENDED -> {
                activity.timer?.cancel()
                // A position of -1 clears the list selection. The seek then rewinds the video for
                // the next play.
                activity.currQuestionNum = -1;
                activity.poetryAdapter.setSelectedPosition(activity.currQuestionNum);
                player.seekTo(0);
            }
        }

    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        XLog.error("RecordResultActivity","onPlayerError: $error")
        // An error also counts as ready, so callCulInsertTime still runs once even if the media
        // fails.
        if (!activity.isHasReadyAudioData) {
            activity.isHasReadyAudioData = true;
            activity.callCulInsertTime();
        }
    }
}
