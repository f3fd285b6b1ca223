package com.ixtavan.maodou.extern_course.server

/**
 * Posted on EventBus when the piece of a read poem for one question is cut (duration in ms).
 */
data class CutAudioFileComplete(
    val isLast: Boolean,
    val questionId: Int,
    val path: String,
    val duration: Long,
)
