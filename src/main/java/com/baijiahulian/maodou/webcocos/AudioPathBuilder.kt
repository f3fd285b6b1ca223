package com.baijiahulian.maodou.webcocos

import com.ixtavan.ei.common.config.AppConfig
import java.io.File

/**
 * Where a Cocos page's recordings go: one folder per user, course and question, under the app's
 * files; a recording is named by course, question and time.
 */
object AudioPathBuilder {

    fun audioDirectory(courseId: Int, questionId: Int, userId: String): String =
        "webcocos_audio" + File.separator + userId + File.separator + courseId + File.separator + questionId

    fun audioDir(courseId: Int, questionId: Int, userId: String): File =
        File(AppConfig.instance.context.filesDir, audioDirectory(courseId, questionId, userId))

    fun fileName(courseId: Int, questionId: Int, time: Long): String = "${courseId}_${questionId}_$time.wav"
}
