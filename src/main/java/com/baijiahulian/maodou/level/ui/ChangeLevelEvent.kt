package com.baijiahulian.maodou.level.ui

import java.util.Date

/**
 * A level was picked on the level page.
 */
class ChangeLevelEvent(
    val levelId: Int,
    val nickName: String,
    val birthday: Date
)
