package com.baijiahulian.maodou.ui.manager

/**
 * The course the child opened last from the home.
 */
class CurrentCourseManager private constructor() {

    companion object {
        val instance: CurrentCourseManager by lazy { CurrentCourseManager() }
    }

    private var currentCourseId: Int = -1

    fun setCurrentCourseId(courseId: Int) {
        currentCourseId = courseId
    }

    fun getCurrentCourseId(): Int = currentCourseId
}
