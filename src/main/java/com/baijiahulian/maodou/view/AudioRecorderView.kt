package com.baijiahulian.maodou.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.baijiahulian.maodou.widget.FontTextView
import com.ixtavan.lib.audiorecorder.RecException
import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.lib.audiorecorder.WavRecorder
import java.io.File

/**
 * A record button: a tap starts recording the microphone into a WAV file, a second tap stops
 * it; the callback hears when the take is finished or failed (on the main thread).
 */
class AudioRecorderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun onError(code: Int, errorMsg: String)

        fun onFinish()
    }

    var callback: Callback? = null

    var outputFile: File? = null

    var isRecording = false
        private set

    private val label = FontTextView(context)
    private val main = Handler(Looper.getMainLooper())
    private var recorder: WavRecorder? = null

    init {
        label.gravity = Gravity.CENTER
        label.text = TEXT_START
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener { if (isRecording) stopRecord() else startRecord() }
    }

    fun startRecord() {
        val file = outputFile ?: return
        file.parentFile?.mkdirs()
        val wav = WavRecorder()
        try {
            wav.start(file, false, object : RecorderListener {
                override fun onRecordProgress(data: ByteArray, dataLength: Int, volume: Int) {}

                override fun onRecordEnd(cancel: Boolean) {
                    main.post {
                        isRecording = false
                        label.text = TEXT_START
                        if (!cancel) callback?.onFinish()
                    }
                }

                override fun onRecordError(throwable: Throwable) {
                    main.post {
                        isRecording = false
                        label.text = TEXT_START
                        callback?.onError((throwable as? RecException)?.code ?: -1, throwable.message ?: "")
                    }
                }
            })
        } catch (e: RecException) {
            callback?.onError(e.code, e.message ?: "")
            return
        }
        recorder = wav
        isRecording = true
        label.text = TEXT_STOP
    }

    fun stopRecord() {
        recorder?.stop(false)
        recorder = null
    }

    fun cancelRecord() {
        recorder?.stop(true)
        recorder = null
        isRecording = false
        label.text = TEXT_START
    }

    companion object {
        private const val TEXT_START = "开始录音"
        private const val TEXT_STOP = "录好了"
    }
}
