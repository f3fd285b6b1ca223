/*
 * Runs a chain of mobile-ffmpeg commands on one media file: loudness normalisation, measuring mean
 * volume, applying a gain correction, then re-encoding at a fixed bitrate. dynamicBalanceVoice
 * drives the chain through suspend wrappers, which use suspendCoroutine to turn each
 * callback-style method into a Boolean or Double? result. Each step writes a file beside the
 * input, and the next step reads that file. The callback-style methods delete any old output,
 * build a command string and run it with executeAsync, whose return code goes to checkResult.
 * checkVoice instead blocks on FFmpeg.execute and reads its result from a log callback registered
 * on Config.
 */
package com.ixtavan.maodou.extern_course.server

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.utils.XLog
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FFMpegUtil {
    /**
     * Receives the outcome of one asynchronous ffmpeg step; checkResult passes the step's output
     * path to onSuccess.
     */
    interface SynthesisCallback {
        fun onSuccess(output: String?)
        fun onFailed()
    }

    /**
     * onCheckVoice gets the text after "mean_volume:" with spaces and newlines removed, such as
     * "-20.3dB"; onSuccess and onFailed report the exit code.
     */
    interface VoiceCallBack {
        fun onCheckVoice(voice: String)
        fun onSuccess()
        fun onFailed()
    }
    companion object {
        /**
         * Resumes true when ffmpeg exits with 0; any other callback path resumes false.
         */
        suspend fun loudVoice(input: String, targetVoice: Double, loadFile: String) = suspendCoroutine<Boolean> {
            loudVoice(input, targetVoice, loadFile, object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) {
                    XLog.info("FFMPEGUTIL", "loudVoice onSuccess")
                    it.resume(true)
                }

                override fun onFailed() {
                    XLog.info("FFMPEGUTIL", "loudVoice onFailed")
                    it.resume(false)

                }
            })
        }

        /**
         * Yields the mean volume in dB, or null when the file is missing, the text does not parse
         * as a number, or ffmpeg reports failure.
         */
        suspend fun checkVoice(input: String) = suspendCoroutine<Double?> {
            val file = File(input)
            if (!file.exists()) {
                it.resume(null)
                return@suspendCoroutine
            }
            val inputPath = file.absolutePath
            // The input's directory also receives the ffmpeg.txt and voice.txt files that
            // checkVoice handles.
            val outputPath = file.parentFile.absolutePath

            checkVoice(inputPath, outputPath, object : VoiceCallBack {
                override fun onCheckVoice(voice: String) {
                    XLog.info("FFMPEGUTIL", "checkVoice onSuccess voice $voice")
                    // Strips the unit before parsing, so "-20.3dB" becomes "-20.3" and then -20.3.
                    val replace = voice.replace("dB", "")
                    val targetNum = replace.toDoubleOrNull()
                    XLog.info("FFMPEGUTIL", "targetNum $targetNum")
                    it.resume(targetNum)
                }

                // Does not resume, because onCheckVoice already resumed with the value while
                // FFmpeg.execute was still running.
                override fun onSuccess() {
                    XLog.info("FFMPEGUTIL", "checkVoice onSuccess")
                }

                override fun onFailed() {
                    XLog.info("FFMPEGUTIL", "checkVoice onFailed")
                    it.resume(null)
                }
            })

        }

        /**
         * Resumes true only for exit code 0, after the gain has been applied to the output file.
         */
        suspend fun changeVoice(input: String, targetVoice: Double, output: String) = suspendCoroutine<Boolean> {
            changeVoice(input, targetVoice, output, object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) {
                    XLog.info("FFMPEGUTIL", "changeVoice onSuccess")
                    it.resume(true)
                }

                override fun onFailed() {
                    XLog.info("FFMPEGUTIL", "changeVoice onFail")
                    it.resume(false)
                }
            })
        }

        /**
         * Suspend form of the audio re-encode; true means the output file was written with exit
         * code 0.
         */
        suspend fun zipAudio(input: String, output: String) = suspendCoroutine<Boolean> {
            zipAudio(input, output, object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) {
                    XLog.info("FFMPEGUTIL", "zipAudio onSuccess")
                    it.resume(true)
                }

                override fun onFailed() {
                    XLog.info("FFMPEGUTIL", "zipAudio onFail")
                    it.resume(false)
                }
            })
        }

        /**
         * Suspend form of the video re-encode; true means the output file was written with exit
         * code 0.
         */
        suspend fun zipVideo(input: String, output: String) = suspendCoroutine<Boolean> {
            zipVideo(input, output, object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) {
                    XLog.info("FFMPEGUTIL", "zipVideo onSuccess")
                    it.resume(true)
                }

                override fun onFailed() {
                    XLog.info("FFMPEGUTIL", "zipVideo onFail")
                    it.resume(false)
                }
            })
        }


        /**
         * Runs loudness normalisation, volume check, gain correction and re-encode in that order,
         * stopping at the first failure. The callback gets at most one result: onFailed, or
         * onSuccess with the zip_ file path.
         */
        suspend fun dynamicBalanceVoice(
            input: String,
            outputName: String,
            targetVoice: Double,
            suffix: String,
            callBack: SynthesisCallback?
        ) {
            // The callback is held weakly, so if it has already been collected the method returns
            // without reporting anything.
            val weakReference = WeakReference(callBack)
            val file = File(input)
            if (!file.exists()) {
                weakReference.get()?.onFailed()
                XLog.debug("FFMPEGUTIL", "inputFile no exist $input")
                return
            }
            val callback = weakReference.get()
            if (callback == null) {
                XLog.debug("FFMPEGUTIL", "callback is null $input")
                return
            }
            try {
                val inputFileParent = file.parentFile.absolutePath
                // With input /a/in.wav, outputName "x" and suffix ".mp3", the files are
                // /a/loud_x.mp3, /a/change_x.mp3 and /a/zip_x.mp3; the suffix also picks the
                // container ffmpeg writes.
                val insertFileLoud = "${inputFileParent}${File.separator}loud_${outputName}${suffix}"
                val insertFileChange = "${inputFileParent}${File.separator}change_${outputName}${suffix}"
                val insertFileZip =  "${inputFileParent}${File.separator}zip_${outputName}${suffix}"
                val fileOutputLoud = File(insertFileLoud)
                val fileOutputChange = File(insertFileChange)
                val fileOutputZip = File(insertFileZip)
                // Leftover files from an earlier run are removed so that no step reads or keeps
                // stale output.
                if (fileOutputLoud.exists()) {
                    fileOutputLoud.delete()
                }
                if (fileOutputChange.exists()) {
                    fileOutputChange.delete()
                }
                if (fileOutputZip.exists()) {
                    fileOutputZip.delete()
                }
                //也要响度均衡
                val loudVoiceResult = loudVoice(input, targetVoice, insertFileLoud)
                if (!loudVoiceResult){
                    callback.onFailed()
                    XLog.debug("FFMPEGUTIL", "loud failed $input")
                    return
                }
                // The volume is measured on the normalised file, not the input, so the next gain
                // corrects what loudnorm left.
                val checkVoice = checkVoice(insertFileLoud)
                if (checkVoice == null) {
                    callback.onFailed()
                    XLog.debug("FFMPEGUTIL", "check voice failed $input")
                    return
                }
                // The gain is the target minus the measured volume: a target of -16 and a
                // measurement of -18.5 give +2.5 dB, while a measurement of -14 gives -2.0 dB.
                val changeVoiceResult = changeVoice(insertFileLoud, (targetVoice - checkVoice), insertFileChange)
                if (!changeVoiceResult){
                    callback.onFailed()
                    XLog.debug("FFMPEGUTIL", "change voice failed $input")
                    return
                }
                // Only the exact string ".mp4" takes the video path; every other suffix goes
                // through the audio re-encode.
                if (suffix == ".mp4") {
                    val zipVideoResult = zipVideo(insertFileChange, insertFileZip)
                    if (!zipVideoResult){
                        callback.onFailed()
                        XLog.debug("FFMPEGUTIL", "zip video failed $input")
                        return
                    }
                    callback.onSuccess(insertFileZip)
                }else{
                    val zipVideoResult = zipAudio(insertFileChange, insertFileZip)
                    if (!zipVideoResult){
                        callback.onFailed()
                        XLog.debug("FFMPEGUTIL", "zip audio failed $input")
                        return
                    }
                    callback.onSuccess(insertFileZip)
                }

            } catch (e: Exception) {
                // Exceptions thrown in the try block, such as from a null parentFile, end in
                // onFailed.
                XLog.debug("FFMPEGUTIL", "check voice error ${e.message}")
                callback.onFailed()
            }
        }


        fun loudVoice(input: String, targetVoice: Double, output: String, callBack: SynthesisCallback) {
            val file = File(output)
            if (file.exists()) {
                file.delete()
                XLog.debug("FFMPEGUTIL", "loudVoice delete file")
            }
            // loudnorm aims for integrated loudness targetVoice, loudness range 6 and true peak
            // -1; -y overwrites the output.
            val loudNormCommand =
                "-i $input -af loudnorm=I=$targetVoice:LRA=6:tp=-1 -y -preset superfast -threads 4 $output"
            XLog.debug("FFMPEGUTIL", "loudVoice $loudNormCommand")
            // executeAsync returns at once; the lambda runs when ffmpeg ends and receives its
            // return code.
            FFmpeg.executeAsync(loudNormCommand) { _, returnCode ->
                checkResult(returnCode, output, callBack)
            }
        }

        fun changeVoice(input: String, targetVoice: Double, output: String, callBack: SynthesisCallback) {
            val file = File(output)
            if (file.exists()) {
                file.delete()
                XLog.debug("FFMPEGUTIL", "changeVoice delete file")
            }
            // The video stream is copied unchanged while the volume filter applies the dB offset,
            // for example volume=2.5dB.
            val changeVoiceCommand = "-i $input  -vcodec copy -af volume=${targetVoice}dB $output"
            XLog.debug("FFMPEGUTIL", "changeVoice $changeVoiceCommand")
            FFmpeg.executeAsync(changeVoiceCommand) { _, returnCode ->
                checkResult(returnCode, output, callBack)
            }
        }

        fun zipAudio(input: String, output: String, callBack: SynthesisCallback) {
            val file = File(output)
            if (file.exists()) {
                file.delete()
            }
            // Re-encodes the audio at 128 kbps, 44100 Hz and one channel.
            val command = "-i $input -b:a 128k -ar 44100 -ac 1 $output"
            XLog.debug("FFMPEGUTIL", "zipAudio $command")
            FFmpeg.executeAsync(command) { _, returnCode ->
                checkResult(returnCode, output, callBack)
            }
        }

        fun zipVideo(input: String, output: String, callBack: SynthesisCallback) {
            val file = File(output)
            if (file.exists()) {
                file.delete()
            }
            // Sets the video bitrate to 2048k and the frame rate to 30 fps; the preset trades
            // compression for speed.
            val command =
                "-i $input -b 2048k -r 30 -preset superfast $output"
            XLog.debug("FFMPEGUTIL", "zipVideo $command")
            FFmpeg.executeAsync(command) { _, returnCode ->
                checkResult(returnCode, output, callBack)
            }
        }

        fun checkVoice(input: String, output: String, callBack: VoiceCallBack) {
            // volumedetect analyses the audio and the output goes to a null muxer, so only the
            // logged statistics matter.
            val command = "-i $input -filter_complex volumedetect -c:v copy -f null /dev/null -y"
            XLog.debug("FFMPEGUTIL", "changeVoiceCommand $command")
            val fileTxt = File("$output/ffmpeg.txt")
            if (fileTxt.exists()) {
                fileTxt.delete()
            }
            val absolutePath = File("$output/voice.txt").absolutePath
            // FFREPORT makes ffmpeg write its report to voice.txt in the output directory.
            Config.setEnvironmentVariable("FFREPORT", String.format("file=%s", absolutePath))
            // the mean volume is read from the volumedetect log output
            Config.enableLogCallback { message ->
                val msg = message.text
                // A line such as "... mean_volume: -20.3 dB\n" becomes "-20.3dB" after the newline
                // is removed, the text after the marker is taken and spaces are dropped.
                if (msg.contains("mean_volume:")) {
                    val replace = msg.replace("\n", "")
                    val substringAfter = replace.substringAfter("mean_volume:")
                    val voice: String = substringAfter.replace(" ", "")
                    XLog.debug("FFMPEGUTIL", "CheckVoice : $voice")
                    callBack.onCheckVoice(voice)
                    // Unregisters after the first match so that later log lines and other ffmpeg
                    // runs do not call onCheckVoice again.
                    Config.enableLogCallback(null)
                }
            }
            // Blocks the calling thread until ffmpeg ends; the log callback above fires during
            // this call.
            val rc = FFmpeg.execute(command)
            when {
                rc == 0 -> {
                    XLog.info("FFMPEGUTIL", "Command execution completed successfully.")
                    callBack.onSuccess()
                }
                // Exit code 255 is logged as a cancellation and neither onSuccess nor onFailed is
                // called.
                rc == 255 -> {
                    XLog.info("FFMPEGUTIL", "Command execution cancelled by user.")
                }
                else -> {
                    XLog.info("FFMPEGUTIL", String.format("Command execution failed with rc=%d and the output below.", rc))
                    callBack.onFailed()
                }
            }
        }

        private fun checkResult(returnCode: Int, output: String, callBack: SynthesisCallback) {
            // The callback is read through a weak reference, so a callback already collected gets
            // no result; only code 0 maps to success, and 255 and every other code map to
            // onFailed.
            val weakReference = WeakReference(callBack)
            when {
                returnCode == 0 -> {
                    XLog.info("FFMPEGUTIL", "Command execution completed successfully.")
                    weakReference.get()?.onSuccess(output)
                }
                returnCode == 255 -> {
                    XLog.info("FFMPEGUTIL", "Command execution cancelled by user.")
                    weakReference.get()?.onFailed()
                }
                else -> {
                    XLog.info("FFMPEGUTIL", String.format("Command execution failed with rc=%d and the output below.", returnCode))
                    weakReference.get()?.onFailed()
                }
            }
        }
    }
}
