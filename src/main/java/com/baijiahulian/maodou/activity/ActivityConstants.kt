package com.baijiahulian.maodou.activity

/**
 * The operating activities the home screen guides to (winter solstice, New Year), and the
 * "course finished" state of an activity's course.
 */
object ActivityConstants {
    const val winterActId = 1
    const val newYearActId = 2
    const val actCourseHasFinish = 1
}
