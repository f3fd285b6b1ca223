package com.baijiahulian.maodou.course.data

/**
 * course.json of an older course package: its title and sessions.
 */
class CourseModel {
    var title: String = ""
    var sessions: MutableList<Session2> = mutableListOf()
}
