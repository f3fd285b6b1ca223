package com.baijiahulian.maodou.data.vo

/**
 * The magic stones the user holds now.
 */
data class CurStoneValBean(
    var stoneVal: Int = 0
)
