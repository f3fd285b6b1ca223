package com.baijiahulian.maodou.poet.recognize.detector

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.baijiahulian.maodou.poet.recognize.LiveCourseRecognizeResult
import java.io.File
import java.io.FileOutputStream
import kotlin.math.sqrt

/**
 * Stand-in for the cloud big-model speech recognizer (its SDK is not served): it records the
 * microphone (16 kHz mono PCM) into the take's file and tells speech from silence by loudness; a
 * take that heard speech ends after 0.8 s of silence (or at stop), one that heard none after 10 s.
 * It cannot turn speech into words: the words of a voiced take are the setting maodou.asrTranscript
 * (system property), what the child is taken to have said; a take without speech is empty.
 */
class AsrBigModelEngine(
    private val context: Context,
    private val userId: String,
    private val audioPath: String,
    private val hotWord: String,
    private val listener: OnAudioDetectorListenerV2
) : BaseAsrEngine() {
    @Volatile
    private var state = 0 // 0 listening, 1 stop asked, 2 dropped
    private var thread: Thread? = null

    override fun start() {
        thread = Thread {
            val rate = 16000
            val size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(640)
            val record = try {
                AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
            } catch (e: Exception) {
                listener.onDetectorError(-1, "no microphone: ${e.message}")
                return@Thread
            }
            val frame = ByteArray(640) // 20 ms
            var voiced = 0L
            var quiet = 0L
            var total = 0L
            try {
                File(audioPath).parentFile?.mkdirs()
                FileOutputStream(audioPath).use { out ->
                    record.startRecording()
                    while (state == 0) {
                        val n = record.read(frame, 0, frame.size)
                        if (n <= 0) { Thread.sleep(5); continue }
                        out.write(frame, 0, n)
                        total += 20
                        if (rms(frame, n) > 500) { voiced += 20; quiet = 0 } else quiet += 20
                        if (voiced > 0 && quiet >= 800) break
                        if (voiced == 0L && total >= 10_000) break
                    }
                }
            } catch (e: Exception) {
                if (state != 2) listener.onDetectorError(-2, "recording failed: ${e.message}")
                return@Thread
            } finally {
                try { record.stop() } catch (e: Exception) { }
                record.release()
            }
            if (state == 2) return@Thread
            val words = if (voiced > 0) System.getProperty("maodou.asrTranscript").orEmpty() else ""
            if (words.isNotEmpty()) listener.onDetectorSlice(AsrResult(LiveCourseRecognizeResult(words)))
            listener.onStopDetector(AsrResult(LiveCourseRecognizeResult(words)))
        }.apply { start() }
    }

    private fun rms(frame: ByteArray, n: Int): Double {
        var sum = 0.0
        var i = 0
        while (i + 1 < n) {
            val s = (frame[i].toInt() and 0xff) or (frame[i + 1].toInt() shl 8)
            sum += s.toDouble() * s
            i += 2
        }
        return sqrt(sum / (n / 2).coerceAtLeast(1))
    }

    override fun stop() {
        if (state == 0) state = 1
    }

    override fun reset() {
        state = 2
    }
}
