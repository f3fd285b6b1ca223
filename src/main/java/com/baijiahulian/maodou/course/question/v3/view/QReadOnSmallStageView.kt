package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.audioFileName
import com.baijiahulian.maodou.utils.storageDir
import com.baijiahulian.maodou.view.AudioRecorderView
import java.io.File

/**
 * Type 117: read on the small stage: Maodou says the line (ShowMaoDouSpeakRunnable plays the
 * question's audio), then the child records the reading, which answers the question (the player
 * uploads the recording with the report).
 */
class QReadOnSmallStageView : BaseQuestionView, AudioRecorderView.Callback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    val ruleModel: BaseRegulation.RReadOnSmallStage
        get() = questionRegulation as? BaseRegulation.RReadOnSmallStage ?: BaseRegulation.RReadOnSmallStage()

    /** The recording of the reading, where the small stage's result screen reads the take. */
    val recordFile: File
        get() = File(FileUtils2.storageDir(), FileUtils2.audioFileName(questionV3))

    override fun getLayoutId(): Int = R.layout.q_small_stage_layout

    override fun getType(): Int = 117

    override fun showQuestion() {
        super.showQuestion()
        post(ShowMaoDouSpeakRunnable(this))
        val recorder = findViewById<AudioRecorderView>(R.id.recorderView)
        recorder.outputFile = recordFile
        recorder.callback = this
    }

    override fun onError(code: Int, errorMsg: String) {
        XLog.error("QReadOnSmallStageView", "record failed $code $errorMsg")
    }

    override fun onFinish() {
        val file = recordFile
        answered(0, voiceUrl = if (file.exists()) file.absolutePath else "")
    }

    override fun releaseQuestion() {
        findViewById<AudioRecorderView>(R.id.recorderView)?.cancelRecord()
        super.releaseQuestion()
    }
}
