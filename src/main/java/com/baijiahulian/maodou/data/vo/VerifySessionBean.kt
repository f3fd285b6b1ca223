package com.baijiahulian.maodou.data.vo

/**
 * One ability an activity course entry checks: the session it concerns, whether to jump to it and
 * the score reached.
 */
data class VerifySessionBean(
    var ability: Int = 0,
    var sessionId: Int = 0,
    var isJump: Int = 0,
    var score: Int = 0
)
