/*
 * Runs one speech-recognition step: init stores the context, entity and listener, and then run
 * starts an ASR engine inside converter.asyncToSync. The engine reports through
 * mOnAudioDetectorListener. Each slice copies its text into the entity, sends a status-check
 * command to the router and notifies the listener on the main thread. A stop or an error records
 * the outcome, stops the engine and calls converter.resume(true). init must come before run,
 * because run and the callbacks read the lateinit mIEntity and mContext. Cancel and the force-exit
 * command both reset the engine.
 */
package com.baijiahulian.maodou.poet.recognize.task

import android.content.Context
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.poet.MyAsyncToSyncConverter
import com.baijiahulian.maodou.poet.recognize.ILiveCourseRecognizeActionEntity
import com.baijiahulian.maodou.poet.recognize.ILiveCourseRecognizeListener
import com.baijiahulian.maodou.poet.recognize.ISilentWaitConfig
import com.baijiahulian.maodou.poet.recognize.detector.AsrResult
import com.baijiahulian.maodou.poet.recognize.detector.AudioDetectorManagerV2
import com.baijiahulian.maodou.poet.recognize.detector.BaseAsrEngine
import com.baijiahulian.maodou.poet.recognize.detector.OnAudioDetectorListenerV2
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

//动作识别执行类
open class LiveCourseRecognizeActionDetectorTask() :
    AbstractLiveCourseRecognizeActionDetectorTask() {
    companion object {
        private const val TAG = "LiveCourseRecognizeActionDetectorTask"
    }

    /**
     * Set by bindLiveCourseRecognizeActionTaskRouter; while it is null, sendCommand drops every
     * command.
     */
    private var router: LiveCourseRecognizeActionTaskRouter? = null
    private lateinit var mContext: Context
    private lateinit var mIEntity: ILiveCourseRecognizeActionEntity
    var mLiveCourseRecognizeListener: ILiveCourseRecognizeListener? = null

    private var mAudioDetectorEngine: BaseAsrEngine? = null
    private var mIsEnd: Boolean = false
    private val converter = MyAsyncToSyncConverter<Boolean>()
    /**
     * 语音识别监听
     */
    private var mOnAudioDetectorListener = object : OnAudioDetectorListenerV2 {
        override fun onDetectorSlice(result: AsrResult) {
            XLog.d(TAG, "detectorSlice -> result=$result")
            mIEntity.getEntity().recognizeText.set(result.result.text)
            mIEntity.getEntity().setRecognizeText(result.result.text)
            // Lets the router react to each partial result, tagged with this task's key.
            sendCommand("recognize_command_check_status")
            // The listener is called on the main thread; an exception from it is only logged, so
            // slice handling goes on.
            MainScope().launch {
                try {
                    mLiveCourseRecognizeListener?.onRecognizing(mIEntity.getEntity())
                } catch (e: Exception) {
                    XLog.d(TAG, "onRecognizing -> error = ${e.message}")
                }
            }
        }

        override fun onStopDetector(result: AsrResult) {
            XLog.d(TAG, "onStopDetector -> result=${Gson().toJson(result)}")
            mIEntity.getEntity().recognizeText.set(result.result.text)
            mIEntity.getEntity().setRecognizeText(result.result.text)
            mIsEnd = true
            mAudioDetectorEngine?.stop()
            // Stop and error both call resume(true), so the value passed is true on either
            // outcome.
            converter.resume(true)
        }

        override fun onDetectorError(errorCode: Int, errorMsg: String) {
            XLog.d(TAG, "detectorError -> errorCode=${errorCode}")
            mIsEnd = true
            // Sets bit 1 (value 2) and keeps the other bits; for example, status 1 becomes 3.
            mIEntity.getEntity().setStatus(
                mIEntity.getEntity().status or (1 shl 1)
            )
            mIEntity.getEntity().setErrorMsg(errorMsg)
            // The stored error code is always 1; the engine's errorCode is only logged.
            mIEntity.getEntity().setErrorCode(1)
            mAudioDetectorEngine?.stop()
            converter.resume(true)
        }
    }

    override fun bindLiveCourseRecognizeActionTaskRouter(router: LiveCourseRecognizeActionTaskRouter) {
        this.router = router
    }

    /**
     * Sends the command with getKey() as the sender.
     */
    override fun sendCommand(command: String) {
        router?.receiveCommand(command, this.getKey())
    }

    override suspend fun run() {
        XLog.d(TAG, "run")
        // The engine starts inside asyncToSync; the listener's stop and error callbacks are the
        // ones that call converter.resume.
        converter.asyncToSync {
            initAudioDetectorManager(
                mIEntity.getEntity().evaluationAudioPath, mIEntity.getEntity().hotWord
            )
        }

    }

    override fun getKey(): String = "live_course_recognize_action_detector_task"

    override fun init(
        context: Context,
        config: ISilentWaitConfig,
        iEntity: ILiveCourseRecognizeActionEntity,
        iLiveCourseRecognizeListener: ILiveCourseRecognizeListener?
    ) {
        this.mContext = context
        this.mIEntity = iEntity
        this.mLiveCourseRecognizeListener = iLiveCourseRecognizeListener
    }

    override fun onCancel() {
        XLog.d(TAG, "onCancel")
        reset()
    }

    override fun receiveCommand(command: String) {
        XLog.d(TAG, "receiveCommand -> command = $command")
        // Only the force-exit command acts; any other command is logged and ignored.
        when (command) {
            "recognize_command_force_exit" -> {
                reset()
            }
        }
    }

    /*
     * 初始化语音识别
     */
    private fun initAudioDetectorManager(
        evaluationAudioPath: String, hotWord: String
    ) {
        // Clears text left from an earlier run before the new engine reports slices.
        mIEntity.getEntity().recognizeText.set("")
        XLog.d(TAG, "initAudioDetectorManager -> startDetectorAudioByByteDance")
        val userId: String = AuthManager.getInstance().getUid()
        // A new engine is built on each run from the current user id and the entity's audio path,
        // hot word, app type and level flag.
        mAudioDetectorEngine= AudioDetectorManagerV2.getAsrBigModelEngine(
            mContext,
            userId,
            evaluationAudioPath,
            hotWord,
            mIEntity.getEntity().appType,
            mIEntity.getEntity().isShowLevel,
            mOnAudioDetectorListener
        )
        mAudioDetectorEngine?.start()

    }

    /**
     * 重置逻辑
     */
    private fun reset() {
        XLog.d(TAG, "reset")
        // Only the engine is reset; the entity fields keep their values.
        mAudioDetectorEngine?.reset()
    }
}
