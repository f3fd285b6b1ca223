package com.baijiahulian.maodou.course.data

import java.io.Serializable

/**
 * A question of the older course model: its id, type, the resource of its background and, for a
 * work to record, its poem (title｜dynasty author｜line｜line…).
 */
class Question2 : Serializable {
    var id: Int = 0
    var type: Int = 0
    var resourceKey: String = ""
    var poemText: String = ""
    // an extension course's question as ExtendResourceDataBridge reads it from its contents
    var title: String = ""
    var json: String = ""
    var backgroundImage: String = ""
    var body: MutableList<QBody> = mutableListOf()
    var selections: MutableList<QSelection> = mutableListOf()
    var firstTwoWords: MutableList<QAnswerInfo> = mutableListOf()
}
