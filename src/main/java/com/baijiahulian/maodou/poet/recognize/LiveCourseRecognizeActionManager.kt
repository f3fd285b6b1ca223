/*
 * Each start cancels the engine in use, builds a fresh result entity and a new engine whose
 * callbacks are moved onto the main thread. A callback acts only while its engine is still the
 * current one, so results of a cancelled or replaced recognition are dropped. The same entity
 * object is filled in and handed to the listener on every callback of one recognition.
 */
package com.baijiahulian.maodou.poet.recognize

import android.content.Context
import com.baijiahulian.maodou.poet.recognize.detector.AsrResult
import com.baijiahulian.maodou.poet.recognize.detector.AudioDetectorManagerV2
import com.baijiahulian.maodou.poet.recognize.detector.BaseAsrEngine
import com.baijiahulian.maodou.poet.recognize.detector.OnAudioDetectorListenerV2
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Runs one recognition at a time with the speech recognizer and tells the listener, on the main
 * thread, the words heard so far, then the final words (or that nothing was said, or the error).
 */
class LiveCourseRecognizeActionManager(private val context: Context) : ILiveCourseRecognizeActionManager {
    private val TAG = "LiveCourseRecognizeActionManager"
    private var listener: ILiveCourseRecognizeListener? = null
    private var engine: BaseAsrEngine? = null
    private val scope = MainScope()

    override fun setRecognizeListener(listener: ILiveCourseRecognizeListener?) {
        this.listener = listener
    }

    override fun startRecognizeAudio(detectorInfo: AudioDetectorInfoModel) {
        cancel()
        val entity = LiveCourseRecognizeActionDataEntity().apply {
            evalLang = detectorInfo.evalLang
            detectorAudioPath = detectorInfo.filePath
            recognizeStatus = 0
            startWaitTime = System.currentTimeMillis()
        }
        // Declared first so the callbacks can compare against this very engine, which exists only
        // once the factory returns.
        var current: BaseAsrEngine? = null
        current = AudioDetectorManagerV2.getAsrBigModelEngine(
            context, AuthManager.instance.userId, detectorInfo.filePath, entity.hotWord, 0, false,
            object : OnAudioDetectorListenerV2 {
                override fun onDetectorSlice(result: AsrResult) {
                    scope.launch {
                        // Drops slices from an engine that was cancelled or replaced after the
                        // slice arrived.
                        if (engine !== current) return@launch
                        entity.hotWord = result.result.text
                        listener?.onRecognizing(entity)
                    }
                }

                override fun onStopDetector(result: AsrResult) {
                    scope.launch {
                        if (engine !== current) return@launch
                        // Clearing it ends this recognition: a later cancel does not reset the
                        // finished engine, and any further callback from it is ignored.
                        engine = null
                        entity.result = result.result
                        entity.endWaitTime = System.currentTimeMillis()
                        // A blank final text, spaces included, means nothing was said.
                        if (result.result.text.isBlank()) listener?.onSilent(entity) else listener?.onSuccess(entity)
                    }
                }

                override fun onDetectorError(errorCode: Int, errorMsg: String) {
                    scope.launch {
                        if (engine !== current) return@launch
                        engine = null
                        entity.errorCode = errorCode
                        entity.errorMsg = errorMsg
                        listener?.onError(errorCode, errorMsg, entity)
                    }
                }
            })
        // Set before start so the first callback already matches; the launched blocks run later on
        // the main thread, after this assignment.
        engine = current
        XLog.debug(TAG, "startRecognizeAudio ${detectorInfo.filePath}")
        current.start()
    }

    override fun cancel() {
        // Once cleared, callbacks still queued from the reset engine fail the identity check.
        engine?.reset()
        engine = null
    }
}
