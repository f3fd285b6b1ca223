package com.baijiahulian.maodou.level.model.vo

/**
 * The grades the age page offers.
 */
class GradeListResponse(
    val gradeList: List<Grade> = emptyList()
)

/**
 * One grade: its title and the child's age in it.
 */
class Grade(
    val title: String? = null,
    val age: Int = 0
)
