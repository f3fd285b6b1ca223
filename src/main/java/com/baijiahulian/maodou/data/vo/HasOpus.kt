package com.baijiahulian.maodou.data.vo

/**
 * Whether the user already recorded a work for a session (hasOpus 1).
 */
data class HasOpus(
    var hasOpus: Int = 0
)
