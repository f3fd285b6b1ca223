package com.baijiahulian.maodou.course.data

import com.baijiahulian.maodou.data.vo.CourseStatusV2

/**
 * One entry of an activity course's list, with its v2 status; subType says whether the entry
 * needs camera and microphone (as checkPermissions decides).
 */
data class CourseSessionV2(
    var id: String = "",
    var name: String = "",
    var type: String = "",
    var subType: Int = 0,
    var status: CourseStatusV2? = null
)
