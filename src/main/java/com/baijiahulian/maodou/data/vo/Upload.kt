package com.baijiahulian.maodou.data.vo

/**
 * Where an uploaded file can be fetched.
 */
data class Upload(
    var url: String = ""
)
