package com.baijiahulian.maodou.course.review_class

/**
 * The memory review of today: today's cards (cardList), the other cards learned (otherCardList),
 * the magic stones, the box (boxOpenState, opened the first time today's task is done) and the
 * level of the course table (0 when the user has none).
 */
data class MemoryListBean(
    var cardList: List<CardBean> = emptyList(),
    var otherCardList: List<CardBean> = emptyList(),
    var magicStoneNum: Int = 0,
    var boxOpenState: Int = 0,
    var isFirstOpenToday: Boolean = false,
    var courseTableLevelId: Int = 0
)
