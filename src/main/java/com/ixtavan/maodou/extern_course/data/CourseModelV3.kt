package com.ixtavan.maodou.extern_course.data

/**
 * course.json of a course package.
 */
data class CourseModelV3(
    var courseId: Int = 0,
    var courseInfoList: List<CourseInfo> = emptyList(),
)
