package com.ixtavan.maodou.extern_course.question.view

import android.Manifest
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.binding.ExternQVoiceBinding
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.manager.ResourceManager
import com.ixtavan.maodou.extern_course.question.callbacks.QuestionPermissionAction
import com.ixtavan.maodou.extern_course.question.view.mindmap.MindMapQuestionHelper
import com.ixtavan.maodou.extern_course.speech.SpeechManager
import com.ixtavan.maodou.extern_course.speech.VoiceBackResultBean
import com.ixtavan.maodou.extern_course.view.voicerecord.OnRecordStateListener
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordStatus
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordView
import com.baijiahulian.maodou.utils.MediaUtil

/**
 * Read aloud (types 104 and 116): the line (or picture) is shown and its audio played, then the
 * child reads it into the microphone for the question's time and the reading is evaluated. A
 * reading that does not pass may be tried once more; after that the question moves on.
 */
open class QVoiceView(context: Context) : BaseQuestionView(context), SpeechManager.SpeechListener {

    protected val binding = ExternQVoiceBinding.inflate(LayoutInflater.from(context), this, true)
    private var attempts = 0
    private var evaluating = false

    init {
        binding.readVoiceRecord.setOnRecordStateListener(object : OnRecordStateListener {
            override fun backState(status: VoiceRecordStatus) {
                XLog.d(TAG, "voice record state $status")
            }
        })
        binding.readVoiceRecord.setOnCountDownListener(object : VoiceRecordView.OnCountDownListener {
            override fun countDownOver() {
                // the time is up: the evaluator ends the recording and answers
                SpeechManager.instance.stopEvaluation()
            }

            override fun countDownTime(time: Int) {
            }
        })
    }

    /** What the child is expected to say. */
    protected open fun answerText(rule: BaseRegulation.RVoice): String = rule.answerText ?: rule.text ?: ""

    override fun onStartQuestion() {
        val rule = regulation as? BaseRegulation.RVoice ?: return finishQuestion()
        binding.voiceTitleGroup.visibility = View.GONE
        binding.readStem.bindData(rule.text, ResourceManager.getResourceFileAbsolutePath(rule.image).ifEmpty { null },
            ResourceManager.getResourceFileAbsolutePath(rule.audio))
        binding.readVoiceRecord.updateViewState(VoiceRecordStatus.STATUS_INIT_MICROPHONE_VISIBLE)
        binding.readStem.playAudio { startRecording(rule) }
    }

    private fun startRecording(rule: BaseRegulation.RVoice) {
        // without the microphone the evaluation fails, and the question moves on
        (context as? QuestionPermissionAction)
            ?.requestPermissionForQuestion(question.qTypeId, question.questionId, Manifest.permission.RECORD_AUDIO)
        val seconds = recordSeconds(rule)
        attempts++
        evaluating = true
        binding.readVoiceRecord.updateViewState(VoiceRecordStatus.STATUS_RECORDING, seconds, true)
        SpeechManager.instance.speech(answerText(rule), seconds.toDouble(), question.questionId, courseId, 0, this)
    }

    override fun onSpeechCallback(backResult: VoiceBackResultBean) {
        if (!evaluating) return
        evaluating = false
        binding.readVoiceRecord.cancelCountDown()
        val rule = regulation as? BaseRegulation.RVoice ?: return finishQuestion()
        val passed = backResult.success && MindMapQuestionHelper.speakSuccess(backResult)
        XLog.d(TAG, "voice ${question.questionId}: score ${backResult.score} passed $passed (try $attempts)")
        if (passed || attempts >= MAX_ATTEMPTS) {
            binding.readVoiceRecord.updateViewState(VoiceRecordStatus.STATUS_INIT)
            finishQuestion()
        } else {
            binding.readVoiceRecord.updateViewState(VoiceRecordStatus.STATUS_NOTIFY_RECORD)
            startRecording(rule)
        }
    }

    override fun onDestroy() {
        evaluating = false
        binding.readVoiceRecord.cancelCountDown()
        SpeechManager.instance.stopEvaluation()
        MediaUtil.releasePlayer()
    }

    companion object {
        const val MAX_ATTEMPTS = 2
        const val DEFAULT_RECORD_SECONDS = 8

        /** The question's time in whole seconds, 8 when it has none. */
        fun recordSeconds(rule: BaseRegulation.RVoice): Int =
            if (rule.totalDuration > 0) Math.ceil(rule.totalDuration).toInt() else DEFAULT_RECORD_SECONDS
    }
}
