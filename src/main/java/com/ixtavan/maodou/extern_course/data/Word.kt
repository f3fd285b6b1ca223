package com.ixtavan.maodou.extern_course.data

/**
 * A word a picture book teaches; sounds and phoneticSymbols hold one reading per character,
 * separated by "|".
 */
data class Word(
    var text: String = "",
    var sounds: String = "",
    var audioUrl: String = "",
    var imageUrl: String = "",
    var phoneticSymbols: String = "",
)
