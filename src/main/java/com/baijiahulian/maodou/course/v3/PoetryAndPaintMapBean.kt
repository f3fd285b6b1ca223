package com.baijiahulian.maodou.course.v3

/**
 * One picture of a poetry-and-painting map question: its image, text, audio and its place in the
 * right order; hideRight is cleared once the child has put it in its place.
 */
class PoetryAndPaintMapBean {
    var image: String = ""
    var text: String = ""
    var audio: String = ""
    var position: Int = 0
    var hideRight: Boolean = true
}
