package com.baijiahulian.maodou.ui.manager

/**
 * The course the user is in now, as the home screen and the server routes set it.
 */
class CourseManager private constructor() {
    var courseId: Int = 0

    companion object {
        val instance: CourseManager by lazy { CourseManager() }
    }
}
