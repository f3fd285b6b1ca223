package com.ixtavan.maodou.extern_course.server

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.cinterface.SynthesisCallback
import java.io.File

/**
 * The ffmpeg jobs of the media task services. Both run on the calling thread and report to the
 * callback before they return.
 */
object MediaUtils {
    private const val TAG = "MediaUtils"

    /**
     * Puts the recording under the video: the video's picture with the first audioDuringMs of the
     * recording as its sound (all of it when audioDuringMs is 0).
     */
    suspend fun mixAudioAndVideo(
        videoPath: String,
        audioPath: String,
        audioDuringMs: Long,
        output: String,
        callBack: SynthesisCallback
    ) {
        File(output).parentFile?.mkdirs()
        val audioLength = if (audioDuringMs > 0) "-t ${audioDuringMs / 1000.0} " else ""
        val command = "-y -i $videoPath $audioLength-i $audioPath -map 0:v:0 -map 1:a:0 -c:v copy -c:a aac $output"
        XLog.debug(TAG, "mixAudioAndVideo $command")
        report(FFmpeg.execute(command), callBack)
    }

    /**
     * Cuts [duration] seconds from [start] seconds of the input, then adds [delay] seconds of
     * silence after it, so the piece lasts until the next question is due.
     */
    fun cutAudio(input: String, start: String, duration: Double, delay: Double, output: String, callBack: SynthesisCallback) {
        File(output).parentFile?.mkdirs()
        val length = if (duration > 0) "-t $duration " else ""
        val pad = if (delay > 0) "-af apad=pad_dur=$delay " else ""
        val command = "-y -ss $start $length-i $input $pad$output"
        XLog.debug(TAG, "cutAudio $command")
        report(FFmpeg.execute(command), callBack)
    }

    private fun report(returnCode: Int, callBack: SynthesisCallback) {
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            callBack.onSuccess()
        } else {
            XLog.info(TAG, "Command execution failed with rc=$returnCode")
            callBack.onFailed()
        }
    }
}
