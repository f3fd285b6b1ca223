package com.baijiahulian.maodou.data.vo

/**
 * The answer to a work upload: the request to poll for its scoring.
 */
data class UploadOpusResult(
    var requestId: String = ""
)
