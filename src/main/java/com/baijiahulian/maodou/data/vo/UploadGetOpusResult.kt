package com.baijiahulian.maodou.data.vo

/**
 * The work id the server gives for a session's recording.
 */
data class UploadGetOpusResult(
    var opusId: Int = 0,
    var recordId: Int = 0
)
