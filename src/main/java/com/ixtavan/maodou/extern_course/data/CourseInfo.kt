package com.ixtavan.maodou.extern_course.data

/**
 * One part of a course package: its sessions in the order they are played.
 */
data class CourseInfo(
    var id: Int = 0,
    var courseName: String = "",
    var sessionList: List<Session> = emptyList(),
)
