/*
 * Runs mobile-ffmpeg command lines for audio and video work: loudness normalisation, volume
 * measurement and gain, compression, watermarking, delaying, mixing, concatenation and MP4-to-TS
 * conversion. Most operations build an ffmpeg argument string and start it with
 * FFmpeg.executeAsync. checkResult then turns the return code into a SynthesisCallback call. A
 * matching suspend function wraps most callback versions in suspendCoroutine, so coroutine callers
 * get a Boolean or an output path, with an empty string on failure. dynamicBalanceVoice chains
 * loudVoice, checkVoice, changeVoice and then zipVideo or zipAudio, and each step reads the file
 * the previous step wrote. checkVoice alone runs ffmpeg synchronously and reports through
 * VoiceCallBack by parsing ffmpeg log lines.
 */
package com.baijiahulian.maodou.camera.utils

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.utils.XLog
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no instance state; all behaviour lives in the companion object and the two nested callback
 * interfaces.
 */
class FFMpegUtil {

    companion object {
        const val TAG = "FFMPEGUTIL"

        /**
         * 动态调整音量
         */
        suspend fun dynamicBalanceVoice(
            input: String,
            outputName: String,
            targetVoice: Double,
            suffix: String,
            callBack: SynthesisCallback?
        ) {
            // Only a weak reference is held at first. If the callback is already unreachable when
            // the input is missing, the failure is only logged.
            val callBackRef = WeakReference(callBack)
            val inputFile = File(input)
            //判断文件是否存在
            if (!inputFile.exists()) {
                callBackRef.get()?.onFailed()
                XLog.debug(TAG, "inputFile no exist $input")
                return
            }

            // From here on a strong local reference keeps the callback reachable for the whole
            // pipeline. If it is already gone, the method returns before touching any file.
            val callBack = callBackRef.get() ?: let {
                XLog.debug(TAG, "callback is null $input")
                return
            }


            try {
                // All intermediate and final files sit beside the input. With outputName "a" and
                // suffix ".mp4" they are loud_a.mp4, change_a.mp4 and zip_a.mp4. If the input path
                // has no parent directory, parentFile is null and the catch block reports failure.
                val loudFile = "${inputFile.parentFile.absolutePath}${File.separator}loud_$outputName$suffix"
                val changeVoiceFile = "${inputFile.parentFile.absolutePath}${File.separator}change_$outputName$suffix"
                val zipFile = "${inputFile.parentFile.absolutePath}${File.separator}zip_$outputName$suffix"
                //删除之前的文件

                val f1 = File(loudFile)
                val f2 = File(changeVoiceFile)
                val f3 = File(zipFile)
                // Results from an earlier run are removed first, so a leftover file at the same
                // name cannot be reported as this run's output.
                if (f1.exists()) {
                    f1.delete()
                }
                if (f2.exists()) {
                    f2.delete()
                }
                if (f3.exists()) {
                    f3.delete()
                }


                // Step one runs loudnorm toward targetVoice and suspends until ffmpeg finishes.
                val loudSuccess = loudVoice(input, targetVoice, loudFile)
                if (!loudSuccess) {
                    callBack.onFailed()
                    XLog.debug(TAG, "loud failed $input")
                } else {
                    // Step two measures the mean volume of the normalised file in dB. Null covers
                    // a missing file, an ffmpeg failure, or a logged value that does not parse as
                    // a number.
                    val voiceResult = checkVoice(loudFile)
                    if (voiceResult == null) {
                        callBack.onFailed()
                        XLog.debug(TAG, "check voice failed $input")
                    } else {
                        // Step three applies the remaining gain as target minus measured mean.
                        // With target -16 and a measured mean of -19.3, the volume filter gets 3.3
                        // dB. A measured mean above the target gives a negative gain.
                        val audioSuccess = changeVoice(
                            loudFile,
                            (targetVoice - voiceResult),
                            changeVoiceFile
                        )
                        if (!audioSuccess) {
                            callBack.onFailed()
                            XLog.debug(TAG, "change voice failed $input")
                        } else {
                            // Step four chooses the compressor by suffix. Only the exact string
                            // ".mp4" takes the video path; any other suffix, including ".MP4",
                            // goes through zipAudio. Success reports zipFile, not the
                            // intermediates.
                            if (suffix == ".mp4") {
                                val zipSuccess = zipVideo(changeVoiceFile, zipFile)
                                if (!zipSuccess) {
                                    callBack.onFailed()
                                    XLog.debug(
                                        TAG,
                                        "zip video failed $input"
                                    )
                                } else {
                                    callBack.onSuccess(zipFile)
                                }
                            } else {
                                val zipSuccess = zipAudio(changeVoiceFile, zipFile)
                                if (!zipSuccess) {
                                    callBack.onFailed()
                                    XLog.debug(
                                        TAG,
                                        "zip audio failed $input"
                                    )
                                } else {
                                    callBack.onSuccess(zipFile)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, such as a null parentFile, ends in a single onFailed call.
                // Intermediate files written so far stay on disk.
                XLog.debug(TAG, "check voice error ${e.message}")
                callBack.onFailed()
            }
        }

        /**
         * 动态调整音量
         */
        suspend fun dynamicBalanceVoice(
            input: String,
            outputName: String,
            targetVoice: Double,
            suffix: String
        ): String {
            // Suspends until the whole pipeline finishes. It returns the
            // compressed file path, or "" on any failure.
            return run {
                // The callback overload suspends through every step in turn, so by the time it
                // returns, result already holds the path or is still empty.
                var result = ""
                dynamicBalanceVoice(
                    input,
                    outputName,
                    targetVoice,
                    suffix,
                    object : SynthesisCallback {
                        override fun onSuccess(output: String?) {
                            result = output ?: ""
                        }

                        //失败时返回空字符串
                        override fun onFailed() {
                        }
                    }
                )
                result
            }
        }

        /**
         * Adapts the callback form of loudVoice to a suspend call. It resolves true on ffmpeg
         * success and false on failure or cancellation. The output path is dropped because the
         * caller already chose it.
         */
        suspend fun loudVoice(
            input: String,
            targetVoice: Double,
            loadFile: String,
        ): Boolean {
            return suspendCoroutine { cont ->
                loudVoice(input, targetVoice, loadFile, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume(false)
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(true)
                    }
                })
            }
        }

        /**
         * Resolves to the mean volume parsed from ffmpeg's log, for example "-19.3" becomes -19.3.
         * The synchronous checkVoice runs ffmpeg inside this block, so the calling thread waits
         * until the measurement ends.
         */
        suspend fun checkVoice(input: String): Double? {
            return suspendCoroutine { cont ->
                val sourceVideo = File(input)
                if (!sourceVideo.exists()) {
                    //文件不存在
                    cont.resume(null)
                    return@suspendCoroutine
                }

                // The input's own directory receives the FFREPORT log file.
                checkVoice(sourceVideo.absolutePath, sourceVideo.parentFile.absolutePath, object :
                    VoiceCallBack {
                    // Completion carries no value here; the number arrives earlier through
                    // onCheckVoice, from the log callback while ffmpeg is still running.
                    override fun onSuccess() {

                    }

                    override fun onCheckVoice(voice: String) {
                        cont.resume(voice.toDoubleOrNull())
                    }

                    override fun onFailed() {
                        cont.resume(null)
                    }


                })
            }
        }

        /**
         * 更改音量
         * input:输入音频文件 targetVoice:从loudnorm的值(es: input_i -24.54）来计算真正的差异音量 dB: target-inputI eg: -68-(-24.54)=-43.46dB)
         * output:输出文件地址
         */
        suspend fun changeVoice(
            input: String,
            targetVoice: Double,
            output: String,
        ): Boolean {
            // As with the other Boolean wrappers, this resolves true only for RETURN_CODE_SUCCESS.
            return suspendCoroutine { cont ->
                changeVoice(input, targetVoice, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume(false)
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(true)
                    }
                })

            }
        }

        /**
         * 压缩音频文件
         */
        suspend fun zipAudio(
            input: String,
            output: String,
        ): Boolean {
            // Resolves true only when the audio re-encode returns success.
            return suspendCoroutine { cont ->
                zipAudio(input, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume(false)
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(true)
                    }
                })
            }
        }

        /**
         * 压缩视频文件
         */
        suspend fun zipVideo(
            input: String,
            output: String,
        ): Boolean {
            // Resolves true only when the video re-encode returns success.
            return suspendCoroutine { cont ->
                zipVideo(input, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume(false)
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(true)
                    }
                })
            }
        }

        /**
         * 调节音量
         * input:输入文件 targetVoice: loudnorm的目标响度 output:输出文件
         */
        fun loudVoice(
            input: String,
            targetVoice: Double,
            output: String,
            callBack: SynthesisCallback,
        ) {
            // Deleting first means an earlier result never stays at this path after a failed run.
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
                XLog.debug(TAG,  "loudVoice delete file")
            }
            // loudnorm targets an integrated loudness of targetVoice, with loudness range 6 and
            // true peak -1. The -y flag overwrites the output, and superfast preset with 4 threads
            // favours encoding speed.
            val command2 =
                "-i $input -af loudnorm=I=$targetVoice:LRA=6:tp=-1 -y -preset superfast -threads 4 $output"
            XLog.debug(TAG,  "loudVoice $command2")
            // executeAsync returns at once; checkResult later maps the return code to
            // onSuccess(output) or onFailed.
            FFmpeg.executeAsync(command2) { _, rc -> checkResult(rc, output, callBack) }
        }

        fun changeVoice(
            input: String,
            targetVoice: Double, //音量差值
            output: String,
            callBack: SynthesisCallback
        ) {
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
                XLog.debug(TAG,  "changeVoice delete file")
            }
            //使用第一次的返回值精准的设置他的音量
            val changeVoiceCommand =
                "-i $input  -vcodec copy -af volume=${targetVoice}dB $output"
            XLog.debug(
                TAG,
                 "changeVoice $changeVoiceCommand"
            )
            FFmpeg.executeAsync(changeVoiceCommand) { _, rc -> checkResult(rc, output, callBack) }
        }

        /**
         * 压缩音频
         */
        fun zipAudio(input: String, output: String, callBack: SynthesisCallback) {
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
            }
            // Re-encodes the audio at 128 kbit/s, 44100 Hz and a single channel.
            val volumeDetectCommand = "-i $input -b:a 128k -ar 44100 -ac 1 $output"
            XLog.debug(TAG, "zipAudio $volumeDetectCommand")

            FFmpeg.executeAsync(volumeDetectCommand) { _, rc -> checkResult(rc, output, callBack) }
        }

        /**
         * 压缩视频
         */
        fun zipVideo(input: String, output: String, callBack: SynthesisCallback) {
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
            }
            // Re-encodes at a 2048 kbit/s target bitrate and 30 frames per second with the
            // superfast preset.
            val volumeDetectCommand = "-i $input -b 2048k -r 30 -preset superfast $output"
            XLog.debug(TAG, "zipVideo $volumeDetectCommand")
            FFmpeg.executeAsync(
                volumeDetectCommand
            ) { _, rc -> checkResult(rc, output, callBack) }
        }

        /**
         * 检测音量
         */
        fun checkVoice(
            input: String,
            output: String,
            callBack: VoiceCallBack,
        ) {

            // The AtomicReference only lets the log callback lambda reach the callback; this
            // method never reassigns it.
            val callBack = java.util.concurrent.atomic.AtomicReference(callBack)
            val ffmpegTxt = File("$output/ffmpeg.txt")
            if (ffmpegTxt.exists()) {
                ffmpegTxt.delete()
            }
            //使用volumedetect检测音量
            val changeVoiceCommand =
                "-i $input -filter_complex volumedetect -c:v copy -f null /dev/null -y"
            XLog.debug(
                TAG,
                 "changeVoiceCommand $changeVoiceCommand"
            )
            val logFile = File("$output/voice.txt")
            // FFREPORT makes ffmpeg write a full run report to voice.txt in the output directory.
            Config.setEnvironmentVariable("FFREPORT", String.format("file=%s", logFile.absolutePath))
            //从日志中读取检测到的音量
            Config.enableLogCallback { message ->
                val text = message.text ?: return@enableLogCallback
                if (text.contains("mean_volume:")) {
                    val voice = text.substringAfter("mean_volume:").substringBefore("dB").trim()
                    callBack.get()?.onCheckVoice(voice)
                }
            }

            // FFmpeg.execute blocks until ffmpeg exits. Any onCheckVoice call has therefore
            // already happened before the return code is examined.
            val rc = FFmpeg.execute(changeVoiceCommand)
            if (rc == Config.RETURN_CODE_SUCCESS) {
                XLog.info(TAG, "Command execution completed successfully.")
                callBack.get()?.onSuccess()
            } else if (rc == Config.RETURN_CODE_CANCEL) {
                XLog.info(TAG, "Command execution cancelled by user.")
            } else {
                XLog.info(
                    TAG,
                    String.format("Command execution failed with rc=%d and the output below.", rc)
                )
                callBack.get()?.onFailed()
            }
        }

        /**
         * Builds concat-demuxer arguments but does not run them. For the list /d/output.txt and
         * the output /d/out.mp4 it returns "-f concat -safe 0 -i /d/output.txt -c copy
         * /d/out.mp4". -safe 0 permits absolute paths in the list. -c copy needs inputs with
         * matching codecs.
         */
        fun concatPathVideo(_filePath: String, _outPath: String): String {
            XLog.debug(TAG, "_filePath:$_filePath\n_outPath:$_outPath")
            return "-f concat -safe 0 -i${" $_filePath"} -c copy${" $_outPath"}"

        }

        //水印功能
        fun waterMark(
            position: String,
            videoPath: String,
            waterMarkPath: String,
            output: String,
            callBack: SynthesisCallback
        ) {
            // W/H are the video size and w/h the watermark size. For right_down on 1280x720 with a
            // 200x100 mark, x = 1280-200-15 = 1065 and y = 720-100-15 = 605. Unknown positions go
            // to the top-left corner with no margin.
            val overlayCommand = when (position) {
                "right_up" -> "overlay=x=W-w-15:y=15"
                "right_down" -> "overlay=x=W-w-15:y=H-h-15"
                "left_up" -> "overlay=x=15:y=15"
                "left_down" -> "overlay=x=15:y=H-h-15"
                else -> "overlay=x=0:y=0"
            }
            // The movie source loads the watermark image as [wm] and overlays it on [in]. The
            // quotes keep the filter graph together as one argument when mobile-ffmpeg splits the
            // string.
            val command =
                "-i $videoPath -vf \"movie=$waterMarkPath[wm];[in][wm]$overlayCommand[out]\" -preset superfast -threads 8 $output"
            XLog.debug(TAG, "command : $command")
            FFmpeg.executeAsync(
                command
            ) { _, rc -> checkResult(rc, output, callBack) }
        }

        /**
         * Resolves to the output path on success, or an empty string on failure or cancellation.
         * The mixAudio, mixVideosSuspend, mixVideoAndAudioSuspend and mp4ToTsSuspend wrappers
         * follow the same pattern.
         */
        suspend fun waterMark(
            position: String,
            videoPath: String,
            waterMarkPath: String,
            output: String
        ): String {
            return suspendCoroutine { cont ->
                waterMark(position, videoPath, waterMarkPath, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume("")
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(output ?: "")
                    }
                })
            }
        }

        //对音频进行延迟
        fun delayAudio(audio: String, delay: Long, output: String, callBack: SynthesisCallback?) {
            // A delay of 500 gives "adelay=500|500", which delays the first two channels by 500 ms
            // each; a mono input uses only the first value.
            val command =
                "-i $audio -filter_complex \"adelay=${delay}|$delay\" -y $output"
            XLog.debug(TAG, "command : $command")
            FFmpeg.executeAsync(
                command
            ) { _, rc -> checkResult(rc, output, callBack) }

        }

        //对音频进行延迟，同步
        fun delayAudioSync(audio: String, delay: Long, output: String, callBack: SynthesisCallback?) {
            val command =
                "-i $audio -filter_complex \"adelay=${delay}|$delay\" -y $output"
            XLog.debug(TAG, "command : $command")
            // Same command as delayAudio, but the caller blocks until ffmpeg exits, and the
            // callback runs on this thread before the method returns.
            val rc = FFmpeg.execute(command)
            checkResult(rc, output, callBack)
        }

        //对音频进行合成，比如原声和伴奏的合成,可以将这个逻辑封装起来
        fun mixAudio(audios: List<String>, output: String, callBack: SynthesisCallback?) {
            // Each input adds its own -i. With two files the string reads " -i a.mp3 -i b.mp3
            // -filter_complex ..." and amix gets inputs=2.
            val stringBuilder = StringBuilder()
            audios.forEach {
                stringBuilder.append(" -i ")
                stringBuilder.append(it)
            }
            // duration=longest keeps mixing until the longest input ends. dropout_transition=1
            // renormalises volume over one second when an input finishes.
            stringBuilder.append(" -filter_complex \"amix=inputs=${audios.size}:duration=longest:dropout_transition=1\" ")
            stringBuilder.append(output)
            XLog.debug(TAG, "synthesis stringBuilder.toString(: $stringBuilder")
            FFmpeg.executeAsync(
                stringBuilder.toString()
            ) { _, rc -> checkResult(rc, output, callBack) }

        }

        //对音频进行合成，比如原声和伴奏的合成,可以将这个逻辑封装起来
        suspend fun mixAudio(audios: List<String>, output: String): String {
            return suspendCoroutine { cont ->
                mixAudio(audios, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume("")
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(output ?: "")
                    }

                })
            }
        }

        /**
         * Writes a concat list named output.txt beside the output, with one "file <path>" line per
         * input in list order. It then runs the command from concatPathVideo on that list.
         */
        fun mixVideos(inputVideos: List<String>, output: String, callBack: SynthesisCallback) {
            //创建文件夹
            val outFile = File(output)
            // The output must have a parent directory, which is created here if absent.
            val dir = File(outFile.parentFile.path)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            val txtFile = File(outFile.parentFile.path, "output.txt")
            if (txtFile.exists()) {
                txtFile.delete()
            }
            // The list is recreated empty on each call, so the append mode below only accumulates
            // this call's lines.
            txtFile.createNewFile()

            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(txtFile, true)
                inputVideos.forEach { item ->
                    fos.write("file $item\n".toByteArray())
                }
            } catch (e: Exception) {
                // A write failure reports onFailed and returns before ffmpeg starts; the finally
                // block still closes the stream.
                e.printStackTrace()
                callBack.onFailed()
                return
            } finally {
                fos?.close()
            }

            val command = concatPathVideo(txtFile.absolutePath, output)
            XLog.debug(TAG, "command $command")
            FFmpeg.executeAsync(command) { _, rc -> checkResult(rc, output, callBack) }
        }

        //合并视频
        suspend fun mixVideosSuspend(inputVideos: List<String>, output: String): String {
            return suspendCoroutine { cont ->
                mixVideos(inputVideos, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume("")
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(output ?: "")
                    }

                })
            }
        }

        fun mixVideoAndAudio(
            videoPath: String,
            audioPath: String,
            output: String,
            callBack: SynthesisCallback
        ) {

            // Both audio tracks are converted to 44.1 kHz stereo float and mixed. duration=first
            // ends the mix with the video's audio. The mix is mapped with the first video stream
            // of the first input, so the video file must contain an audio stream.
            val mixCommand =
                "-y -i $videoPath -i $audioPath -filter_complex \"[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo[a0];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo[a1];[a0][a1]amix=inputs=2:duration=first[aout]\" -map [aout] -ac 2 -map 0:v:0 -preset superfast $output"
            XLog.debug(TAG, "mixVideoAndAudio $mixCommand")
            FFmpeg.executeAsync(mixCommand) { _, rc -> checkResult(rc, output, callBack) }
        }

        suspend fun mixVideoAndAudioSuspend(
            videoPath: String,
            audioPath: String,
            output: String
        ): String {
            return suspendCoroutine { cont ->
                mixVideoAndAudio(videoPath, audioPath, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume("")
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(output ?: "")
                    }

                })
            }
        }

        fun mp4ToTs(videoPath: String, output: String, callBack: SynthesisCallback) {

            // Copies the H.264 video, re-encodes the audio to AAC, and converts the video
            // bitstream to Annex B start codes as MPEG-TS requires.
            val mp4Mp4toTs =
                "-i $videoPath -c:v copy -c:a aac -vbsf h264_mp4toannexb $output"

            XLog.debug(TAG, "mpeg4Toh264  $mp4Mp4toTs")
            FFmpeg.executeAsync(mp4Mp4toTs) { _, rc -> checkResult(rc, output, callBack) }

        }

        suspend fun mp4ToTsSuspend(input: String, output: String): String {
            // Resolves to the TS output path, or an empty string on failure or cancellation.
            return suspendCoroutine { cont ->
                mp4ToTs(input, output, object : SynthesisCallback {
                    override fun onFailed() {
                        cont.resume("")
                    }

                    override fun onSuccess(output: String?) {
                        cont.resume(output ?: "")
                    }

                })
            }
        }

        /**
         * Shared completion handler for every async command. RETURN_CODE_SUCCESS calls onSuccess
         * with the output path; cancellation and any other code call onFailed. A null or already
         * collected callback means nothing is reported.
         */
        fun checkResult(rc: Int, output: String?, callBack: SynthesisCallback?) {
            val callBack = WeakReference(callBack)
            if (rc == Config.RETURN_CODE_SUCCESS) {
                XLog.info(TAG, "Command execution completed successfully.")
                callBack.get()?.onSuccess(output)
            } else if (rc == Config.RETURN_CODE_CANCEL) {
                XLog.info(TAG, "Command execution cancelled by user.")
                callBack.get()?.onFailed()
            } else {
                XLog.info(
                    TAG,
                    String.format("Command execution failed with rc=%d and the output below.", rc)
                )
                callBack.get()?.onFailed()
            }
        }
    }

    /**
     * Completion contract for the ffmpeg operations. Per command run, checkResult calls exactly
     * one of the two methods, and onSuccess receives the output path that was passed in.
     */
    interface SynthesisCallback {
        //保存成功视频路径
        fun onSuccess(output: String?)

        //保存失败回调
        fun onFailed()
    }

    /**
     * Reports a volume measurement. onCheckVoice fires for each log line with mean_volume, before
     * onSuccess or onFailed reports the return code.
     */
    interface VoiceCallBack {
        //执行成功回调
        fun onSuccess()

        //返回音量
        fun onCheckVoice(voice: String)

        //执行失败回调
        fun onFailed()
    }
}
