package com.baijiahulian.maodou.learntools.question

import java.io.Serializable

/** One recited sentence as it is reported: its request, text, score and the wrong characters. */
class ReciteReportItem : Serializable {
    var requestId: String = ""
    var sentence: String = ""
    var sentenceScore: Int = 0
    var indexArray: MutableList<Int> = mutableListOf()
}
