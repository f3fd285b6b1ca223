package com.baijiahulian.maodou.data.vo

/**
 * A course level as the level cards show it: background and tick pictures, name, two content
 * lines and a third line, and whether it is the chosen one. The course information's tabs read
 * the level number and its title.
 */
class CourseLevel(
    val id: Int = 0,
    val name: String = "",
    val bgImageUrl: String = "",
    val selectIconUrl: String = "",
    val contents: List<String> = emptyList(),
    val contentThree: String = "",
    var isSelected: Boolean = false,
    val level: Int = 0,
    val title: String = ""
)
