package com.baijiahulian.maodou.level.ui

import java.util.Date

/**
 * Asks SelectLevelActivity for a page (0 birthday, 1 level, 2 exclusive) with the choices so far.
 */
class ChangeLevelFragmentEvent(
    val type: Int,
    val nickName: String,
    val birthday: Date,
    val levelId: Int = 0
)
