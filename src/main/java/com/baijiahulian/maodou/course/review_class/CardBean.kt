package com.baijiahulian.maodou.course.review_class

import java.io.Serializable

/**
 * A poem card of the memory game: the course it comes from, its poem and picture.
 */
data class CardBean(
    var id: Int = 0,
    var courseId: Int = 0,
    var lessonId: Int = 0,
    var poemName: String = "",
    var cardUrl: String = ""
) : Serializable
