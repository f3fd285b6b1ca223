package com.baijiahulian.maodou.data.vo

/**
 * The state of an uploaded work's scoring: status says whether it is done or failed.
 */
data class UploadOpusLoopResult(
    var status: Int = 0,
    var score: Int = 0
)
