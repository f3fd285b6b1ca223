/*
 * Sets each session's status in place from a map keyed by the session's type, with one copy of the
 * logic for the original classes and one for the V2 classes. A session of type "8" gets a new
 * status object built from the looked-up state, with the own-book flag set, position -1 and the
 * session's name as the fourth argument. Every other type gets the map's object itself.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.data.CourseSessionV2
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.CourseStatusV2

/**
 * 根据状态表更新课程列表中每节课的状态
 */
object CourseSessionUtil {
    /**
     * Runs over every session, so a session whose type is missing from the map ends with a null
     * status, replacing any status it had before.
     */
    fun updateSessionStatus(
        courseList: List<CourseSession>,
        courseStatusMap: Map<String, CourseStatus>
    ) {
        XLog.debug("CourseSessionUtil", "updateSessionStatus is called")
        courseList.forEach { item ->
            val courseStatus = courseStatusMap[item.type]
            if (item.type == "8") {
                // 类型为 "8" 的课程使用以课程名新建的状态，没有状态时置空
                item.status = courseStatus?.let {
                    CourseStatus(
                        isBookOwnStatus = true,
                        state = courseStatus.state,
                        position = -1,
                        item.name
                    )
                }
            } else {
                // This is a reference assignment, so sessions sharing a type share one status
                // object.
                item.status = courseStatus
            }
        }
    }

    /**
     * Same steps as updateSessionStatus for the V2 types. MaodouLovePoemCourseAdapter calls this
     * on its own list.
     */
    fun updateSessionStatusV2(
        courseList: List<CourseSessionV2>,
        courseStatusMap: Map<String, CourseStatusV2>
    ) {
        XLog.debug("CourseSessionUtil", "updateSessionStatus is called")
        courseList.forEach { item ->
            val courseStatus = courseStatusMap[item.type]
            if (item.type == "8") {
                // 类型为 "8" 的课程使用以课程名新建的状态，没有状态时置空
                item.status = courseStatus?.let {
                    CourseStatusV2(
                        isBookOwnStatus = true,
                        state = courseStatus.state,
                        position = -1,
                        item.name
                    )
                }
            } else {
                item.status = courseStatus
            }
        }
    }
}
