package com.baijiahulian.maodou.webcocos

/**
 * Which permissions a page asks for, or (as an answer) which of them are granted.
 */
data class PermissionModel(
    var isOpenAudio: Boolean = false,
    var isOpenCamera: Boolean = false,
    var isOpenStore: Boolean = false
)
