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
}
