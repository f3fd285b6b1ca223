package com.ixtavan.maodou.extern_course.api

/**
 * The play auth of an Aliyun VOD video; empty when the video is to be played by its URL.
 */
data class AuthBean(
    val playAuth: String? = null,
)
