/*
 * Keeps CourseResource objects in memory by course name and reads stored course paths from the
 * "course_resource" preferences.
 */
package com.baijiahulian.maodou.course.manager

import android.content.Context
import com.baijiahulian.maodou.CourseApplication
import com.baijiahulian.maodou.course.data.CourseResource

object CourseManager {

    private val sp = CourseApplication.instance.getSharedPreferences("course_resource", Context.MODE_PRIVATE)

    private val courseMap = HashMap<String, CourseResource>()   //用于缓存正在使用的课程

    /**
     * Reads the key "<courseName>_path", falling back to the given default when no path was
     * stored.
     */
    fun getCoursePath(courseName: String) = sp.getString("${courseName}_path","")

    /**
     * Replaces any earlier entry for the same name.
     */
    fun addCache(courseName: String,courseResource: CourseResource){
        courseMap[courseName] = courseResource
    }

    fun getCourseFromCache(courseName: String) = courseMap[courseName]

    fun clearCourseCache() {
        courseMap.clear()
    }
}
