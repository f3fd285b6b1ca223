package com.baijiahulian.maodou.course.v3

import java.io.Serializable

/**
 * One part of a course package, shown as one entry of the lesson list: its id (the session id the
 * server verifies), name, type (which picks its background) and the sessions played when it is
 * opened.
 */
class CourseInfo : Serializable {
    var id: Int = 0
    var name: String = ""
    var type: String = ""
    var courseType: Int = 0
    var cover: String = ""
    var description: String = ""
    var sessions: MutableList<Session> = mutableListOf()

    override fun toString(): String = "CourseInfo(id=$id, name=$name, type=$type, sessions=$sessions)"
}
