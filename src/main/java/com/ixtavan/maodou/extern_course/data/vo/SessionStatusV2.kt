package com.ixtavan.maodou.extern_course.data.vo

/**
 * A session's state in the course list; a new one is not finished.
 */
data class SessionStatusV2(
    val sessionId: Int = 0,
    var finished: Boolean = false,
)
