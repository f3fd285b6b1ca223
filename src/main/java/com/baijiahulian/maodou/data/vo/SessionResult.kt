package com.baijiahulian.maodou.data.vo

/**
 * The result of a finished session: its stars (score) and the poem cards it earned; opusId and
 * recordId name the work it produced.
 */
data class SessionResult(
    var score: Int = 0,
    var opusId: Int = 0,
    var recordId: Int = 0,
    var poemCards: List<PoemCard> = emptyList()
)
