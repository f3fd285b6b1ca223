package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * Whether a session of an activity course may be skipped (isJump 1) and which one.
 */
data class JumpSessionInfo(
    var isJump: Int = 0,
    var sessionId: Int = 0
) : Serializable
