package com.baijiahulian.maodou.data.vo

/**
 * The teacher video of a course.
 */
data class fetchTeacherVideo(
    var videoUrl: String = ""
)
