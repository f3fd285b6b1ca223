package com.ixtavan.maodou.extern_course.data

/**
 * The timed lines of a picture-book page: each line starts at time (ms) in the page audio;
 * charIndex is where the line starts in the page text.
 */
data class LrcModel(
    var lines: List<LrcLine>? = null,
)

data class LrcLine(
    var time: Long = 0,
    var text: String? = null,
    var charIndex: Int = 0,
)
