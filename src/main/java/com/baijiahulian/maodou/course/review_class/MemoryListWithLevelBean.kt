package com.baijiahulian.maodou.course.review_class

/**
 * The cards of the memory review by level, and the lesson recommended to review (its level and
 * lessonId).
 */
data class MemoryListWithLevelBean(
    var levelList: List<MemoryLevelCards> = emptyList(),
    var recommend: MemoryLevel? = null
)

/** A level of the review and its cards. */
data class MemoryLevelCards(
    var level: Int = 0,
    var levelName: String = "",
    var cards: MutableList<CardBean> = mutableListOf()
)

/** A level as the level bar shows it; as the recommendation, the lesson recommended. */
data class MemoryLevel(
    var level: Int = 0,
    var name: String = "",
    var lessonId: Int = 0,
    var courseName: String = ""
)
