/*
 * Keeps each course's version and path in an MMKV store, under keys made of the course name plus a
 * suffix, so they persist. Parsed CourseResourceV3 objects are held separately in an in-memory map
 * keyed by course name.
 */
package com.ixtavan.maodou.extern_course.manager

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.storage.MMKVHolder

object CourseManagerV3 {
    private val sp = MMKVHolder.getMMKV()
    private const val TAG = "CourseManagerV3"
    private val courseMap = hashMapOf<String, CourseResourceV3>()

    fun checkVersion(courseName: String, newVersion: Long): Boolean {
        val currentVersion = getCourseVersion(courseName)
        XLog.instance.debug(TAG, "currentVersion $currentVersion  courseName $courseName newVersion : $newVersion")
        // True means the stored version already covers the offered one. For example, stored 3 with
        // offered 3 gives true, and offered 4 gives false. A course never saved reads as 0.
        return currentVersion >= newVersion
    }

    fun setCourseVersion(courseName: String, version: Long) {
        sp.encode("${courseName}_version", version)
    }

    fun getCourseVersion(courseName: String): Long {
        return sp.getLong("${courseName}_version", 0L)
    }

    fun getCoursePath(courseName: String): String? {
        return sp.getString("${courseName}_path", "")
    }

    fun setCoursePath(courseName: String, path: String) {
        sp.encode("${courseName}_path", path)
    }

    fun addCache(courseName: String, courseResource: CourseResourceV3) {
        // A second call with the same name replaces the earlier entry.
        courseMap[courseName] = courseResource
    }

    fun getCourseFromCache(courseName: String): CourseResourceV3? {
        return courseMap[courseName]
    }
}
