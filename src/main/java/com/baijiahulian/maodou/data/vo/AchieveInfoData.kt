package com.baijiahulian.maodou.data.vo

/**
 * The child's achievement: the title reached (level 0 tongsheng to 5 zhuangyuan) and the poem
 * cards activated of those needed for the next title.
 */
data class AchieveInfoData(
    var level: Int = 0,
    var current: Int = 0,
    var total: Int = 0
)
