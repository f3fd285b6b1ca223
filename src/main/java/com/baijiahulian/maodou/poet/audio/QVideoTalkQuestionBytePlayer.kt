/*
 * Feeds streamed audio byte chunks into an Mp3Player and relays its playback start and end events
 * to a talk-question manager, posting each event onto the UI thread. Callers push chunks through
 * inputByteData, each tagged with an action flag and an end marker. The manager hears no events
 * until bindManager has been called. Pause, resume and release go straight through to the player.
 */
package com.baijiahulian.maodou.poet.audio

import android.content.Context
import com.aliyun.svideo.common.utils.ThreadUtils
import com.baijiahulian.maodou.poet.talk.IQPoetTalkQuestionRootManager
import com.baijiahulian.maodou.poet.talk.IQVideoTalkQuestionBytePlayer

class QVideoTalkQuestionBytePlayer(private val mContext: Context) : IQVideoTalkQuestionBytePlayer {

    private val player: Mp3Player = Mp3Player(mContext)

    override fun inputByteData(data: ByteArray, actionFlag: String, isEnd: Boolean) {
        player.playAudio(data, actionFlag, isEnd)
    }

    override fun bindManager(manager: IQPoetTalkQuestionRootManager) {
        player.setListener(object : AudioStreamCallback {
            override fun onPlaybackStarted(actionFlag: String) {
                ThreadUtils.runOnUiThread {
                    manager.onPlaybackStarted(actionFlag)
                }
            }

            override fun onPlaybackEnded() {
                ThreadUtils.runOnUiThread {
                    manager.onPlaybackEnded()
                }
            }

        })
    }

    override fun release() {
        player.stop()
    }

    override fun pause() {
        player.pause()
    }

    override fun resume() {
        player.resume()
    }
}
