/*
 * Remembers each course's downloaded version and folder path in the private "course_resource"
 * preferences, under keys made of the course name plus "_version" or "_path". It also keeps loaded
 * course resources in a map in memory.
 */
package com.baijiahulian.maodou.course.v3

import android.content.Context
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.CourseApplication
import java.util.HashMap

object CourseManagerV3 {


    private val sp = CourseApplication.instance.getSharedPreferences("course_resource", Context.MODE_PRIVATE)

    /**
     * Held only in memory and never persisted, so it is empty after a restart until addCache runs.
     */
    private val courseMap = HashMap<String, CourseResourceV3>()

    /**
     * True when the stored version is at least newVersion. A course never saved reads as 0, so
     * newVersion 3 gives false.
     */
    fun checkVersion(courseName: String, newVersion: Long): Boolean {
        val currentVersion = getCourseVersion(courseName)
        XLog.d("CourseManagerV3", "currentVersion $currentVersion  courseName $courseName newVersion : $newVersion")
        return currentVersion >= newVersion
    }

    fun setCourseVersion(courseName: String, version: Long) {
        sp.edit().putLong(courseName + "_version", version).apply()
    }

    fun getCourseVersion(courseName: String) = sp.getLong(courseName + "_version", 0)

    /**
     * Returns "" when no path has been saved for the course.
     */
    fun getCoursePath(courseName: String) = sp.getString(courseName + "_path", "")

    fun setCoursePath(courseName: String, path: String) {
        sp.edit().putString(courseName + "_path", path).apply()
    }

    fun addCache(courseName: String, courseResource: CourseResourceV3) {
        courseMap[courseName] = courseResource
    }

    fun getCourseFromCache(courseName: String) = courseMap[courseName]

    fun clearCourseCache() = courseMap.clear()


}
