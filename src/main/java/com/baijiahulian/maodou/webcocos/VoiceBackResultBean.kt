package com.baijiahulian.maodou.webcocos

import com.ixtavan.lib.speech.f.WordInfosItem

/**
 * One answer of SpeechManager to a Cocos page (sent as JSON): whether the evaluation worked and
 * whether it is over (errorCode, as the course pages name it), the words scored so far, and for the
 * final answer the recording's length (ms), the overall score, the local recording, the evaluator's
 * audio url, the recording's path under the user's audio folder and the request id.
 */
data class VoiceBackResultBean(
    val duration: Long = 0,
    val success: Boolean = false,
    val errorCode: Boolean = false,
    val wordInfo: List<WordInfosItem> = emptyList(),
    val score: Int = 0,
    val recorderLocalPath: String = "",
    val url: String = "",
    val path: String = "",
    val data: String = "",
    val requestId: String = "",
)
