/*
 * Holds the parsed course.json root: the course id that sessions are verified against, and its
 * parts.
 */
package com.baijiahulian.maodou.course.v3

import java.io.Serializable

/**
 * course.json of a course package.
 */
class CourseModelV3 : Serializable {
    var courseId: Int = 0
    var title: String = ""
    var courses: MutableList<CourseInfo> = mutableListOf()

    override fun toString(): String = "CourseModelV3(courseId=$courseId, title=$title, courses=$courses)"
}
