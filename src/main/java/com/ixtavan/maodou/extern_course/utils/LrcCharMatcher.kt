package com.ixtavan.maodou.extern_course.utils

/**
 * Which characters of a page text are read aloud, so a timed line can be placed on them:
 * letters and digits of any script (Chinese characters included), not spaces or punctuation.
 */
object LrcCharMatcher {
    fun matches(c: Char): Boolean = Character.isLetterOrDigit(c)
}
