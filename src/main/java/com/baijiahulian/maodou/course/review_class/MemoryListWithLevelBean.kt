package com.baijiahulian.maodou.course.review_class

/**
 * The cards of the memory game by level.
 */
data class MemoryListWithLevelBean(
    var level: Int = 0,
    var list: List<CardBean> = emptyList()
)
