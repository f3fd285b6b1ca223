package com.ixtavan.maodou.extern_course.media

import com.ixtavan.maodou.extern_course.CourseFileConfig

/**
 * The folders of recordings and videos, and the names of the pieces cut from a recording.
 */
object MediaDirs {
    fun audioDir(): String = CourseFileConfig.getAudioDir()

    fun videoDir(): String = CourseFileConfig.getVideoDir()

    /** The name of the piece cut for one question, e.g. "cut_2_104_7". */
    fun cutOutputName(order: Int, type: Int, id: Int): String = "cut_${order}_${type}_${id}"
}
