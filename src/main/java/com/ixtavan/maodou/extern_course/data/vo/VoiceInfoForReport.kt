package com.ixtavan.maodou.extern_course.data.vo

/**
 * What one spoken answer reports: the evaluation request, its score, which item was answered,
 * the recording length and the recording.
 */
data class VoiceInfoForReport(
    val requestId: String,
    val score: String,
    val item: String,
    val duration: String,
    val audioFile: String,
)
