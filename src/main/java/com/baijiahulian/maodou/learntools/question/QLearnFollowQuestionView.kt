package com.baijiahulian.maodou.learntools.question

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.view.AudioRecorderView
import com.baijiahulian.maodou.widget.FontTextView
import java.io.File

/**
 * Type -4, follow-read mode of a picture book: the page's audio plays, then the child records the
 * reading; the take ends the page and the question.
 */
open class QLearnFollowQuestionView : QLearnListenQuestionView, AudioRecorderView.Callback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayoutId(): Int = R.layout.q_small_stage_layout

    override fun getType(): Int = -4

    override fun showQuestion() {
        findViewById<FontTextView>(R.id.stemText)?.text = ""
        playResourceAudio(question.resourceKey)
        val recorder = findViewById<AudioRecorderView>(R.id.recorderView)
        recorder.outputFile = File(context.cacheDir, "follow/${question.id}.wav")
        recorder.callback = this
    }

    override fun onError(code: Int, errorMsg: String) {}

    override fun onFinish() {
        reportListener?.onSubQuestionFinshed(0)
        finishQuestion(0, null)
    }
}
