package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.common_log.LogSelfServerConstant

object CourseUtils {
    /**
     * The course the user is in, as the reports name it; empty outside a course.
     */
    fun getCurrentCourse(): String = LogSelfServerConstant.COURSE_NAME
}
