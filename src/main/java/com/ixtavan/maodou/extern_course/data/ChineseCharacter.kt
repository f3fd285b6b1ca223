package com.ixtavan.maodou.extern_course.data

/**
 * A character a picture book teaches: the character (text), a word it forms, its reading and
 * two lines of explanation.
 */
data class ChineseCharacter(
    var text: String = "",
    var word: String = "",
    var sound: String = "",
    var audioUrl: String = "",
    var phoneticSymbols: String = "",
    var firstDesc: String = "",
    var secondDesc: String = "",
)
