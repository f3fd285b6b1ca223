package com.baijiahulian.maodou.course.data

import com.baijiahulian.maodou.data.vo.CourseStatus

/**
 * One entry of a course's lesson list: the id the server verifies ("8" is the study report),
 * its name, its type (which picks its background) and the status the server gave it.
 */
data class CourseSession(
    var id: String = "",
    var name: String = "",
    var type: String = "",
    var status: CourseStatus? = null
)
