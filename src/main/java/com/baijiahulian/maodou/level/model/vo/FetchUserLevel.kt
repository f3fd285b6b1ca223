package com.baijiahulian.maodou.level.model.vo

import com.baijiahulian.maodou.level.ui.LevelItem

/**
 * The levels a child can start at, and the age in months that separates the first from the next.
 */
class FetchUserLevel(
    val userLevelList: List<LevelItem> = emptyList(),
    val diffMonth: Int = 60
)
