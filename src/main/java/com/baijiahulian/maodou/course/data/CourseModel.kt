package com.baijiahulian.maodou.course.data

/**
 * course.json of an older course package: its title and sessions.
 */
class CourseModel {
    var title: String = ""
    var sessions: MutableList<Session2> = mutableListOf()

    /** Gives the lists course.json leaves null (Gson sets them so) an empty list. */
    fun prepare() {
        @Suppress("SENSELESS_COMPARISON")
        if (sessions == null) sessions = mutableListOf()
        sessions.forEach {
            @Suppress("SENSELESS_COMPARISON")
            if (it.sessions == null) it.sessions = mutableListOf()
        }
    }
}
