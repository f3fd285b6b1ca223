/*
 * A level's number, name and courses; toString prints only the course count.
 */
package com.baijiahulian.maodou.radio.model

/** One level's courses. */
class RadioCourseListBean {
    var level: Int = 0
    var levelName: String = ""
    var courses: MutableList<RadioCourseBean> = mutableListOf()

    override fun toString(): String = "RadioCourseListBean(level=$level, courses=${courses.size})"
}
