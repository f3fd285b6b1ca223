package com.baijiahulian.maodou.review_consolidate.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Type -5 of the review screen: recite the poem of the current card. A tap on the record button
 * asks the screen to start the evaluation (IReciteListener), a second tap stops it; the screen
 * hands the evaluator's events back, and the last result ends the question with its score.
 */
class QReviewReciteQuestionView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    interface IReciteListener {
        fun startToEvaluate(content: String, params: EvalConfig)

        fun stopEvaluate()

        fun pauseEvaluate()

        fun resumeEvaluate()

        fun createVideoStart()

        fun createVideoProgress(progress: Int)

        fun createVideoFinished()
    }

    private var reciteListener: IReciteListener? = null
    private var poem: String = ""
    private var evaluating = false

    fun setReciteListener(listener: IReciteListener?) {
        reciteListener = listener
    }

    /** The poem to recite. */
    fun setCurrentPoem(poem: String?) {
        this.poem = poem ?: ""
        findViewById<FontTextView>(R.id.stemText)?.text = this.poem
    }

    override fun getLayoutId(): Int = R.layout.q_voice_layout

    override fun getType(): Int = -5

    override fun showQuestion() {
        super.showQuestion()
        findViewById<View>(R.id.recordButton).setOnClickListener {
            if (evaluating) {
                reciteListener?.stopEvaluate()
            } else {
                evaluating = true
                reciteListener?.startToEvaluate(poem, EvalConfig.builder().setReferenceText(poem).build())
            }
        }
    }

    fun onVolumeChanged(volume: Int, data: ByteArray) {}

    fun onBeginOfSpeech(requestId: String) {
        evaluating = true
    }

    fun onEndOfSpeech() {
        evaluating = false
    }

    fun onResult(result: EvaluatorResult, isLast: Boolean) {
        findViewById<FontTextView>(R.id.resultText).text = result.overall.toString()
        if (isLast) {
            evaluating = false
            finishQuestion(0, result.overall)
        }
    }

    fun onError(error: SpeechException) {
        evaluating = false
        findViewById<FontTextView>(R.id.resultText).text = error.message
    }
}
