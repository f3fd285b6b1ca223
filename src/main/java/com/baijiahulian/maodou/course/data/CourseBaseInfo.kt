package com.baijiahulian.maodou.course.data

import java.io.Serializable

/**
 * A course package to fetch and open: its course id, the url it is downloaded from, where the zip
 * goes, the key its unpacked resource is cached under, and its version.
 */
data class CourseBaseInfo(
    var courseId: Int = 0,
    var url: String = "",
    var zipPath: String = "",
    var courseKey: String = "",
    var version: Long = 0
) : Serializable
