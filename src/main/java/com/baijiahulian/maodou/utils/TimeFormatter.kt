package com.baijiahulian.maodou.utils

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.ui.interfaces.SynthesisCallback

/**
 * Play times for the screen.
 */
object TimeFormatter {

    /** Milliseconds as "mm:ss" ("h:mm:ss" from one hour on); a negative time reads as 0. */
    fun format(timeMs: Long): String {
        val seconds = timeMs.coerceAtLeast(0L) / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }

    /** Joins the clips, in order, into output (the concat list is written beside it). */
    fun concatVideos(videos: List<String>, output: String, callback: SynthesisCallback) {
        FFMpegUtil.mixVideos(videos, output, object : FFMpegUtil.SynthesisCallback {
            override fun onSuccess(output: String?) = callback.onSuccess()
            override fun onFailed() = callback.onFailed()
        })
    }

    /**
     * Lays each audio over the video, starting at its time (ms, as text, paired by index), and
     * keeps the video's picture.
     */
    fun mixVideoAndAudio(video: String, audios: List<String>, times: List<String>, output: String, callback: SynthesisCallback) {
        if (audios.isEmpty()) {
            run("-y -i $video -c copy $output", callback)
            return
        }
        val inputs = StringBuilder("-y -i $video")
        val filter = StringBuilder()
        audios.forEachIndexed { i, audio ->
            inputs.append(" -i ").append(audio)
            val delay = times.getOrNull(i)?.toDoubleOrNull()?.toLong() ?: 0L
            filter.append("[${i + 1}:a]adelay=$delay|$delay[a$i];")
        }
        audios.indices.forEach { filter.append("[a$it]") }
        filter.append("amix=inputs=${audios.size}:duration=longest[aout]")
        run("$inputs -filter_complex \"$filter\" -map 0:v:0 -map [aout] -c:v copy -preset superfast $output", callback)
    }

    /** Writes the final video of a recitation, its audio at the given bit rate (kbit/s). */
    fun mixFinalVideo(audioBitrate: Float, input: String, output: String, callback: SynthesisCallback) {
        run("-y -i $input -c:v copy -c:a aac -b:a ${audioBitrate.toInt()}k $output", callback)
    }

    private fun run(command: String, callback: SynthesisCallback) {
        FFmpeg.executeAsync(command) { _, rc ->
            if (rc == Config.RETURN_CODE_SUCCESS) callback.onSuccess() else callback.onFailed()
        }
    }
}
