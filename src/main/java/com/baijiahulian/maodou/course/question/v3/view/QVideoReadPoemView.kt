package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.view.VoiceQuestionView

/**
 * Type 114, inside the follow-read container: a line of the poem under the video; while the
 * child reads it, the camera records (the container's video actions) and the reading is judged.
 * When it is done the container gets what it needs to cut the recording: where the reading ended
 * in the video (record_end_time), where the question started (crop_start_time, s), whether it is
 * the last line (is_last).
 */
class QVideoReadPoemView : VoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var videoReadListener: IVideoReadPoemListener? = null

    private val rule: BaseRegulation.RVideoReadPoem
        get() = questionRegulation as? BaseRegulation.RVideoReadPoem ?: BaseRegulation.RVideoReadPoem()

    override fun getType(): Int = 114

    fun setVideoReadListener(listener: IVideoReadPoemListener?) {
        videoReadListener = listener
    }

    override fun readText(): String = rule.text

    override fun stemImage(): String = ""

    override fun stemAudio(): String = rule.audio

    override fun showQuestion() {
        super.showQuestion()
        videoListener?.startRecordVideo(questionV3)
    }

    override fun onReadingDone(errorCount: Int, score: Int, voiceUrl: String, requestId: String) {
        videoListener?.stopRecordVideo(0)
        val star = when {
            errorCount <= 0 -> 3
            errorCount == 1 -> 2
            else -> 1
        }
        qListener?.questionReport(sessionV3.id, AuthManager.instance.userId, questionV3.questionId,
            questionV3.qTypeId, star, score.toString(), voiceUrl, requestId, score, learnDuration())
        val next = qListener?.getNextQuestionV3(questionV3.id)
        val data = Bundle()
        data.putLong("record_end_time", videoListener?.currentPosition ?: 0L)
        data.putBoolean("is_last", next == null || next.type != getType())
        data.putInt("question_id", questionV3.id)
        data.putDouble("crop_start_time", (if (rule.startTimestamp > 0) rule.startTimestamp else 0L) / 1000.0)
        data.putDouble("delay_time", (if (rule.skipTimestamp > 0) rule.skipTimestamp else 0L) / 1000.0)
        finishQuestion(star, data)
    }
}
