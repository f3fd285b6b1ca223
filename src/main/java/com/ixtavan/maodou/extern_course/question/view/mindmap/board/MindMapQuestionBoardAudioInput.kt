/*
 * Hosts a voice-record widget for one mind-map board item and turns a speech-scoring round into a
 * suspending pass or fail result. A caller first hands over the item, its rule and index through
 * bindData, then awaits syncSpeak. syncSpeak starts SpeechManager scoring and puts the widget into
 * its recording state. SpeechManager reports back through onSpeechCallback on this same object,
 * which fills voiceReport and resolves the waiting listener. Because the stored item, rule and
 * listener are shared by these steps, bindData must run before syncSpeak.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.board

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.data.vo.VoiceInfoForReport
import com.ixtavan.maodou.extern_course.speech.SpeechManager
import com.ixtavan.maodou.extern_course.speech.VoiceBackResultBean
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.question.view.mindmap.MindMapQuestionHelper
import com.ixtavan.maodou.extern_course.question.view.mindmap.dto.MindMapChildSelectionDto
import com.ixtavan.maodou.extern_course.view.voicerecord.OnRecordStateListener
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordStatus
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordView
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Passes itself to SpeechManager as the listener, so each scoring result for a round it starts
 * arrives in onSpeechCallback.
 */
class MindMapQuestionBoardAudioInput @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SpeechManager.SpeechListener {

    /**
     * Bridges the callback-based scoring result to the coroutine suspended in syncSpeak.
     */
    interface SpeakListener {
        fun onSpeakSuccess()
        fun onSpeakFailed()
    }

    /**
     * Set on every scoring callback, whether the speech passed or not; the name field falls back
     * to "0" when no item is bound.
     */
    var voiceReport: VoiceInfoForReport? = null

    private var mData: MindMapChildSelectionDto? = null
    private var mRule: BaseRegulation.RMindMapFind? = null
    private var mIndex: Int = 0
    private var mCoroutineScope: CoroutineScope? = null

    private val readVoiceRecordView: VoiceRecordView
    private var mSpeakListener: SpeakListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_mind_map_board_audio_input, this)
        readVoiceRecordView = findViewById(R.id.read_voice_record_view)

        // Starts fully transparent, so the view is invisible until its alpha is raised.
        alpha = 0.0f
        readVoiceRecordView.updateViewState(VoiceRecordStatus.STATUS_INIT_MICROPHONE_VISIBLE)
        readVoiceRecordView.setOnRecordStateListener(object : OnRecordStateListener {
            override fun backState(status: VoiceRecordStatus) {
                XLog.d("QVoiceSpeakView", "backState : $status")
            }
        })
        readVoiceRecordView.setOnReplayJumpListener(object : VoiceRecordView.OnReplayJumpListener {
            override fun jumpVoiceReplay() {

            }
        })
    }

    /**
     * Runs on the main thread because it also updates the record widget; without a duration the
     * widget keeps its initial microphone state.
     */
    suspend fun bindData(data: MindMapChildSelectionDto?, rule: BaseRegulation.RMindMapFind?, index: Int) {
        withContext(Dispatchers.Main) {
            mData = data
            mRule = rule
            mIndex = index

            data?.duration?.let {
                readVoiceRecordView.initData(it, true)
            }
        }
    }

    private fun startSpeak(l: SpeakListener) {
        mSpeakListener = l
        // With no item or rule bound there is nothing to score, so the round counts as passed at
        // once instead of leaving syncSpeak suspended.
        if (mData == null || mRule == null) {
            XLog.d("MindMapQuestion", "question board input: start speak data or rule is null")
            mSpeakListener?.onSpeakSuccess()
            return
        }
        SpeechManager.instance.speech(mData!!.selectText, mData!!.duration.toDouble(), mRule!!.id, mIndex, 1, this)
        // The widget shows recording for the item's duration while SpeechManager scores the text.
        readVoiceRecordView.updateViewState(VoiceRecordStatus.STATUS_RECORDING, mData!!.duration, false)
    }

    /**
     * Suspends until the listener receives a result: true when the speech passed, false otherwise.
     */
    suspend fun syncSpeak(coroutineScope: CoroutineScope) = suspendCoroutine<Boolean> {
        mCoroutineScope = coroutineScope
        XLog.d("MindMapQuestion", "question board input: sync speak")
        startSpeak(object : SpeakListener {
            override fun onSpeakSuccess() {
                it.resume(true)
            }

            override fun onSpeakFailed() {
                it.resume(false)
            }
        })
    }

    override fun onSpeechCallback(backResult: VoiceBackResultBean) {
        voiceReport = VoiceInfoForReport(
            backResult.requestId,
            backResult.score.toString(),
            mData?.name ?: "0",
            backResult.duration.toString(),
            backResult.audioFile,
        )

        // A result passes only when the engine reports success and
        // MindMapQuestionHelper.speakSuccess also accepts it; for example, success=true that the
        // helper rejects still ends in onSpeakFailed.
        if (backResult.success && MindMapQuestionHelper.speakSuccess(backResult)) {
            // 识别成功
            XLog.d("MindMapQuestion", "question board input: onSpeakSuccess")
            mSpeakListener?.onSpeakSuccess()
        } else {
            // 识别失败
            val toJson = Gson().toJson(backResult)
            XLog.d("MindMapQuestion", "question board input: onSpeakFailed -> backResult : $toJson")
            mSpeakListener?.onSpeakFailed()
        }
    }

    fun cancel(){
        // Stops the record widget's countdown.
        readVoiceRecordView.cancelCountDown()
    }
}
