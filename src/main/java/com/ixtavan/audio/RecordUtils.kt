/*
 * Records mono AAC audio from the microphone into an MPEG-4 file through one MediaRecorder shared
 * in the companion object. startRecording creates and configures the recorder when needed and
 * starts it. stopRecording stops it, releases it and clears it, so isRecording reports idle
 * whenever the field is null. Pause and resume act only on API level N and later, and do nothing
 * on older devices or when no recorder exists.
 */
package com.ixtavan.audio

import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.io.IOException

class RecordUtils {
    companion object {
        private var recorder: MediaRecorder? = null
        fun getRecorder(): MediaRecorder? {
            return recorder
        }

        @Throws(IOException::class)
        fun startRecording(file: File?) {
            // A non-null recorder counts as active, so a second call leaves the running recording
            // and its output file untouched.
            if (isRecording()) {
                return
            }
            if (recorder == null) {
                recorder = MediaRecorder()
            }
            // Creates missing parent directories so the recorder can open the output path; the
            // result of mkdirs is not checked.
            if (file?.parentFile?.exists() != true) {
                file?.parentFile?.mkdirs()
            }
            // MediaRecorder requires this order: audio source before output format, and output
            // format before encoder.
            recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder?.setOutputFile(file?.absolutePath)
            recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder?.setAudioChannels(1)
            recorder?.setAudioSamplingRate(44100)
            recorder?.setAudioEncodingBitRate(192000)
            try {
                recorder?.prepare()
                recorder?.start()
            } catch (e: Exception) {
                recorder?.release()
                recorder = null
                throw e
            }
        }

        fun stopRecording() {
            recorder?.stop()
            recorder?.release()
            recorder = null
        }

        fun pauseRecording() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder?.pause()
            }
        }

        fun resumeRecording() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder?.resume()
            }
        }

        fun isRecording(): Boolean {
            return recorder != null
        }
    }

}
