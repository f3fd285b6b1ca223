package com.baijiahulian.maodou.poet.talk

/**
 * Plays the poet's reply as it streams in, one audio chunk at a time.
 */
interface IQVideoTalkQuestionBytePlayer {
    fun inputByteData(data: ByteArray, actionFlag: String, isEnd: Boolean)
    fun bindManager(manager: IQPoetTalkQuestionRootManager)
    fun release()
    fun pause()
    fun resume()
}
