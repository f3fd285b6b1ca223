package com.baijiahulian.maodou.poet.recognize.detector

import android.content.Context

object AudioDetectorManagerV2 {
    /**
     * The big-model speech recognizer for one take, recorded into [audioPath]; [hotWord] are words
     * it should expect.
     */
    fun getAsrBigModelEngine(
        context: Context,
        userId: String,
        audioPath: String,
        hotWord: String,
        appType: Int,
        isShowLevel: Boolean,
        listener: OnAudioDetectorListenerV2
    ): BaseAsrEngine = AsrBigModelEngine(context, userId, audioPath, hotWord, listener)
}
