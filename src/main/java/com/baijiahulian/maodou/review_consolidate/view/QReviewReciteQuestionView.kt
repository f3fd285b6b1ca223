package com.baijiahulian.maodou.review_consolidate.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.review_consolidate.ReviewReciteActivity
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.widget.FontTextView
import com.google.gson.Gson
import com.ixtavan.ei.user.AuthManager
import java.io.File

/**
 * Type -5 of the review screen: recite the poem of the current card. A tap on the record button
 * asks the screen to start the evaluation (IReciteListener), a second tap stops it; the screen
 * hands the evaluator's events back. The last result is reported (stars from the score, wrong
 * characters below 60), the take uploaded as the card's recitation, and the question ends.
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
    private var requestId = ""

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

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        cloudExitAnimEnd()
    }

    override fun showQuestion() {
        super.showQuestion()
        findViewById<View>(R.id.recordButton).setOnClickListener {
            if (evaluating) {
                reciteListener?.stopEvaluate()
            } else {
                evaluating = true
                // the config's reference text is where the engine keeps the take
                File(ReviewReciteActivity.reciteOutputMp4Path).parentFile?.mkdirs()
                reciteListener?.startToEvaluate(poem, EvalConfig.builder().setQuestionType(1).setReferenceText(ReviewReciteActivity.reciteOutputMp4Path).build())
            }
        }
    }

    fun onVolumeChanged(volume: Int, data: ByteArray) {}

    fun onBeginOfSpeech(requestId: String) {
        evaluating = true
        this.requestId = requestId
    }

    fun onEndOfSpeech() {
        evaluating = false
    }

    fun onResult(result: EvaluatorResult, isLast: Boolean) {
        findViewById<FontTextView>(R.id.resultText).text = result.overall.toString()
        if (isLast) {
            evaluating = false
            val star = PictureScoreUtils.calculateStar(result.overall)
            val take = File(ReviewReciteActivity.reciteOutputMp4Path)
            val wrong = result.wordInfos?.count { it.baseInfo.pronunciationScore < 60 } ?: 0
            val json = Gson().toJson(result)
            qListener?.questionReport(sessionV3.id, AuthManager.instance.userId, questionV3.id, getType(), star, json, take.name, requestId, result.overall, learnDuration())
            qListener?.uploadOpus(take, "", star, requestId, null, json, wrong, 0, result.overall, false)
            finishQuestion(star, result.overall)
        }
    }

    fun onError(error: SpeechException) {
        evaluating = false
        findViewById<FontTextView>(R.id.resultText).text = error.message ?: "${error.code}"
    }
}
