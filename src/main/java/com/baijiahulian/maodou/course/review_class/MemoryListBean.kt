package com.baijiahulian.maodou.course.review_class

/**
 * The cards the memory game reviews today.
 */
data class MemoryListBean(
    var list: List<CardBean> = emptyList()
)
