package com.ixtavan.maodou.extern_course.speech

import com.ixtavan.lib.speech.f.WordInfosItem

/**
 * The outcome of one speech evaluation as SpeechManager hands it on (and sends to web pages as
 * JSON): the recording and its length (ms), the overall score and the score of each word.
 */
data class VoiceBackResultBean(
    val duration: Long = 0,
    val success: Boolean = false,
    val errorCode: Boolean = false,
    val wordInfo: List<WordInfosItem> = emptyList(),
    val score: Int = 0,
    val audioFile: String = "",
    val url: String = "",
    val data: String = "",
    val requestId: String = "",
)
