package com.baijiahulian.maodou.poet.audio

/**
 * 音频流播放回调接口
 */
interface AudioStreamCallback {

    /**
     * 当音频播放真正开始时调用
     */
    fun onPlaybackStarted(actionFlag: String)

    /**
     * 当音频播放结束时调用
     */
    fun onPlaybackEnded()
}
