/*
 * Wraps MediaUtil's callback-based MP3 playback in a suspending call. syncPlay stores the URL,
 * type and scope, then suspends until play's listener fires. The listener fires at once for an
 * empty URL, and otherwise when the player completes or reports an error. The continuation is
 * resumed with true in each case.
 */
package com.ixtavan.maodou.extern_course.utils

import android.media.MediaPlayer
import android.text.TextUtils
import com.baijiahulian.maodou.utils.MediaUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MediaSyncPlayer {

    private var mListener: () -> Unit = {}
    private var mCoroutineScope: CoroutineScope? = null
    private var mType: Int = 0
    private var mAudioUrl: String = ""

    fun play(function: () -> Unit) {
        mListener = function
        if (TextUtils.isEmpty(mAudioUrl)) {
            mListener()
            return
        }
        mCoroutineScope?.launch {
            startPlayAudio()
        }
    }

    private fun startPlayAudio() {
        MediaUtil.playMp3(mAudioUrl, mType)
        // The listeners are attached after playMp3 returns, to whichever player MediaUtil returns
        // at that moment.
        MediaUtil.getMediaPlayer()
            ?.setOnCompletionListener {
            mListener()
        }
        MediaUtil.getMediaPlayer()
            ?.setOnErrorListener { _: MediaPlayer, _: Int, _: Int ->
            mListener()
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
    }

    /**
     * 同步播放音频
     * @param audioUrl String
     * @param type Int
     * @param coroutineScope CoroutineScope
     * @return Boolean
     */
    suspend fun syncPlay(audioUrl: String, type: Int, coroutineScope: CoroutineScope): Boolean {
        this.mCoroutineScope = coroutineScope
        this.mAudioUrl = audioUrl
        this.mType = type
        // A continuation throws if it is resumed twice, so the listener must fire only once for
        // each call.
        return suspendCoroutine { continuation ->
            play {
                continuation.resume(true)
            }
        }
    }
}
