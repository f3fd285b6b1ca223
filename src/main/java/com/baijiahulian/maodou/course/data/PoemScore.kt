package com.baijiahulian.maodou.course.data

import android.text.SpannableStringBuilder

/**
 * The score of one recited poem line: the line, its wrong characters coloured in builder, and its
 * score.
 */
class PoemScore(
    var builder: SpannableStringBuilder = SpannableStringBuilder(""),
    var score: Int = 0,
    /** How many characters of the line were marked wrong. */
    var markCount: Int = 0
)
