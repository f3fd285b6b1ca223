package com.ixtavan.maodou.extern_course.data

import com.ixtavan.maodou.extern_course.data.vo.CourseStatusV2

/**
 * A course part of a loaded package with the status of each of its sessions.
 */
data class CourseSessionV2(
    var id: String = "",
    var courseName: String = "",
    var status: CourseStatusV2 = CourseStatusV2(),
)
