package com.baijiahulian.maodou.learntools.question

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.lib.speech.SpeechConstants
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Type -2, recite mode of a picture book: a tap on the record button asks the screen to start
 * the evaluation (IReciteListener), a second tap stops it; the last result ends the question with
 * its overall score.
 */
open class QLearnReciteQuestionView : QLearnListenQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** What the recite question asks of its screen. */
    interface IReciteListener {
        fun startToEvaluate(file: String, evalConfig: EvalConfig)

        fun stopEvaluate()

        fun pauseEvaluate()

        fun resumeEvaluate()

        fun createVideoStart()

        fun createVideoProgress(progress: Int)

        fun createVideoFinished()
    }

    private var reciteListener: IReciteListener? = null
    private var evaluating = false

    fun setReciteListener(listener: IReciteListener?) {
        reciteListener = listener
    }

    override fun getLayoutId(): Int = R.layout.q_voice_layout

    override fun getType(): Int = -2

    override fun showQuestion() {
        findViewById<View>(R.id.recordButton).setOnClickListener {
            if (evaluating) {
                reciteListener?.stopEvaluate()
            } else {
                evaluating = true
                // the text read is the poem line; the config's reference text is where the engine
                // keeps the take (EvalEngine.getOutputFile)
                reciteListener?.startToEvaluate(
                    question.poemText,
                    EvalConfig.builder().setQuestionType(SpeechConstants.QUESTION_TYPE_PRIMARY)
                        .setReferenceText(context.cacheDir.absolutePath + "/recite_${question.id}.wav").build()
                )
            }
        }
    }

    fun onResult(result: EvaluatorResult, isLast: Boolean) {
        findViewById<FontTextView>(R.id.resultText).text = result.overall.toString()
        if (isLast) {
            evaluating = false
            reportListener?.onSubQuestionFinshed(0)
            finishQuestion(0, result.overall)
        }
    }

    fun onError(error: SpeechException) {
        evaluating = false
        findViewById<FontTextView>(R.id.resultText).text = error.message
    }

    fun onBeginOfSpeech(requestId: String) {
        evaluating = true
    }

    fun onEndOfSpeech() {
        evaluating = false
    }
}
