package com.ixtavan.maodou.extern_course

import com.ixtavan.ei.common.config.AppConfig
import java.io.File

/**
 * Where the course code keeps its files, all under the app's files folder. Each folder ends with
 * the separator, so a name can be appended to it.
 */
object CourseFileConfig {

    private fun dir(name: String): String =
        AppConfig.getContext().filesDir.absolutePath + File.separator + name + File.separator

    /** Downloaded course packages and what they unpack to. */
    fun getCourseDir(): String = dir("course")

    /** Recordings. */
    fun getAudioDir(): String = dir("audio")

    /** Recorded and mixed videos. */
    fun getVideoDir(): String = dir("video")

    /** The web question pages (gx_web_question). */
    fun getWebQuestionDir(): String = dir("web_question")

    /** The small game pages (gx_small_game). */
    fun getSmallGameDir(): String = dir("small_game")
}
