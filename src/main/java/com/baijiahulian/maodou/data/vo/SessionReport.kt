package com.baijiahulian.maodou.data.vo

/**
 * The answer to a question report: the stones the user holds after it.
 */
data class SessionReport(
    var stoneVal: Int = 0
)
