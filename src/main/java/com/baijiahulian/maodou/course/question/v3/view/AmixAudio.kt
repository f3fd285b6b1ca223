package com.baijiahulian.maodou.course.question.v3.view

import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.utils.XLog
import java.io.File

/**
 * Mixes the recorded lines of the follow-read questions into one track (ffmpeg amix). The caller
 * says what to mix by overriding mixAudios(); the count/inputs/output form runs ffmpeg and
 * returns its return code (0 when done). The mix is written over the first input.
 */
open class AmixAudio {

    open fun mixAudios(): Int = -1

    fun mixAudios(count: Int, inputs: Array<String>, outputDir: String): Int {
        if (count <= 0 || inputs.isEmpty()) return -1
        if (count == 1) return 0
        val temp = File(outputDir, "amix_${System.currentTimeMillis()}.wav")
        val command = StringBuilder("-y")
        inputs.take(count).forEach { command.append(" -i ").append(it) }
        command.append(" -filter_complex amix=inputs=").append(count).append(":duration=longest ")
        command.append(temp.absolutePath)
        val rc = FFmpeg.execute(command.toString())
        XLog.debug("AmixAudio", "amix rc:$rc -> ${temp.absolutePath}")
        if (rc == 0 && temp.exists()) {
            temp.copyTo(File(inputs[0]), overwrite = true)
            temp.delete()
        }
        return rc
    }
}
