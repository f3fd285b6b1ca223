package com.baijiahulian.maodou.resource

import com.baijiahulian.maodou.CourseApplication
import java.io.File

/**
 * Where the pages of an interactive theme (its info.json and pictures) are unpacked: the
 * animationInteraction package holds one folder per theme id.
 */
object CoursePathResolver {
    fun resolve(id: String): String =
        CourseApplication.instance.filesDir.absolutePath + File.separator + "animationInteraction" + File.separator + id
}
