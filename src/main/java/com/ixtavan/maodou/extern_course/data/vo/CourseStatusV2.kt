/*
 * A course part's session statuses, in a mutable list that starts empty.
 */
package com.ixtavan.maodou.extern_course.data.vo

data class CourseStatusV2(
    val sessions: MutableList<SessionStatusV2> = mutableListOf(),
)
