package com.baijiahulian.maodou.poet.talk

/**
 * The talk view as the press-to-talk button and the byte player see it.
 */
interface IQPoetTalkQuestionRootManager {
    fun onASRStart()
    fun onASRRecognizing(text: String)
    fun onASRFinish(text: String)
    fun onASRError(errorCode: Int, errorMsg: String)
    fun onPlaybackStarted(actionFlag: String)
    fun onPlaybackEnded()
}
