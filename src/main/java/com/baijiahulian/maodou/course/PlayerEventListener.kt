/*
 * One ExoPlayer listener serves either result page. The private constructor stores both activity
 * references, and each public constructor fills exactly one of them, so every method branches on
 * which reference is non-null. State changes and errors write back into the activity's public
 * fields, timer and adapter rather than keeping any state in this class.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.XLog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * The video player's listener of the two work result pages: the recite result
 * (ReciteRecordResultActivity) and the read-poem result (RecordResultActivity).
 */
class PlayerEventListener private constructor(
    private val player: SimpleExoPlayer,
    private val reciteActivity: ReciteRecordResultActivity?,
    private val recordActivity: RecordResultActivity?
) : Player.EventListener {

    constructor(player: SimpleExoPlayer, activity: ReciteRecordResultActivity) : this(player, activity, null)

    constructor(player: SimpleExoPlayer, activity: RecordResultActivity) : this(player, null, activity)

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        recordActivity?.let { onRecordPlayerStateChanged(it, playWhenReady, playbackState) }
        // From here on only the recite page is handled; while its wasPaused flag is set, state
        // changes are ignored.
        val activity = reciteActivity ?: return
        XLog.d("ReciteRecordResultActivity", "mVideoExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
        if (activity.wasPaused) {
            return
        }
        if (playbackState == Player.STATE_ENDED) {
            // At the end, the video and the activity's separate audio player are both rewound to
            // zero, so the two start in step when played again.
            player.seekTo(0)
            activity.audioPlayer?.seekTo(0L)
        }
    }

    private fun onRecordPlayerStateChanged(activity: RecordResultActivity, playWhenReady: Boolean, playbackState: Int) {
        XLog.debug("RecordResultActivity","mVideoExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
        // Callbacks are ignored once the page is stopped, so a late state change cannot restart
        // the timer.
        if(activity.isOnPageStop){ return }
        when (playbackState) {
            Player.STATE_READY -> {
                activity.videoDurationInMillis = activity.videoExoPlayer.duration;
                // isHasReadyAudioData lets callCulInsertTime run at most once, although
                // STATE_READY recurs after every buffering or seek.
                if (!activity.isHasReadyAudioData) {
                    activity.isHasReadyAudioData = true;
                    activity.callCulInsertTime();
                }
                XLog.debug("RecordResultActivity","DURING : ${activity.videoDurationInMillis}");
                // The timer starts only when playback will actually run; buffering and the end of
                // playback both cancel it.
                if (playWhenReady) {
                    activity.startTimer3();
                }
            }
            Player.STATE_BUFFERING -> {
                activity.timer?.cancel()
            }
            Player.STATE_ENDED -> {
                activity.timer?.cancel()
                // After playback ends, -1 is stored and passed to the adapter as the current
                // question number.
                activity.currQuestionNum = -1;
                activity.poetryAdapter.notifyItemState(activity.currQuestionNum);
                player.seekTo(0);
            }
        }

    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        if (reciteActivity != null) {
            XLog.e("ReciteRecordResultActivity", "onPlayerError: $error")
        }
        val activity = recordActivity ?: return
        XLog.error("RecordResultActivity","onPlayerError: $error")
        // An error also sets the flag and calls callCulInsertTime, so that one-time call still
        // happens when the video never reaches STATE_READY.
        if (!activity.isHasReadyAudioData) {
            activity.isHasReadyAudioData = true;
            activity.callCulInsertTime();
        }
    }
}
