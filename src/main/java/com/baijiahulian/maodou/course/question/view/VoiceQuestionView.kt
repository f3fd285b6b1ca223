package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.SpeechFacade
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * A question answered aloud: its text (and picture) is shown and its audio played; a tap on the
 * record button starts the speech evaluator on the text (the microphone goes to the evaluation
 * server), a second tap stops it. A reading that scores at least passScore() answers the question;
 * a lower one counts as a wrong try, and after MAX_TRIES tries the question is answered anyway. A
 * question without a right answer (needsAnswer false) is answered by any reading.
 */
abstract class VoiceQuestionView : BaseQuestionView, SpeechCallback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var tries = 0
        private set

    var lastScore = 0
        private set

    private var evaluator: SpeechEvaluator? = null
    private var requestId = ""
    private var done = false

    override fun getLayoutId(): Int = R.layout.q_voice_layout

    /** The text to read. */
    abstract fun readText(): String

    abstract fun stemImage(): String

    abstract fun stemAudio(): String

    /** Whether the reading is judged; false: any reading answers the question. */
    open fun needsAnswer(): Boolean = true

    open fun passScore(): Int = PASS_SCORE

    override fun showQuestion() {
        super.showQuestion()
        findViewById<FontTextView>(R.id.stemText).text = readText()
        val image = findViewById<ImageView>(R.id.stemImage)
        val picture = resourceFile(stemImage())
        if (picture != null) {
            image.visibility = View.VISIBLE
            image.setImageURI(android.net.Uri.fromFile(picture))
        } else {
            image.visibility = View.GONE
        }
        playResourceAudio(stemAudio())
        findViewById<View>(R.id.recordButton).setOnClickListener { onRecordClick() }
    }

    private fun onRecordClick() {
        val current = evaluator
        if (current != null && current.isEvaluating) {
            current.stopEvaluating()
            return
        }
        startEvaluate()
    }

    /** Starts an evaluation of readText; failing to start counts as a wrong try. */
    fun startEvaluate() {
        if (done) return
        val config = EvalConfig.builder()
            .setReferenceText(readText())
            .setRequireRealTimeResult(false)
            .build()
        val created = try {
            SpeechFacade.createEvaluator(config)
        } catch (e: IllegalStateException) {
            XLog.error(TAG, "no evaluator: ${e.message}")
            onTry(0, "")
            return
        }
        evaluator = created
        findViewById<FontTextView>(R.id.resultText).text = ""
        // A refused start (no microphone permission, a bad config, one already running) counts
        // as a try that scored nothing.
        val code = created.evaluate(readText(), TIMEOUT_SECONDS, this)
        if (code != 0) {
            XLog.error(TAG, "evaluation not started: $code")
            evaluator = null
            onTry(0, "")
        }
    }

    fun stopEvaluate() {
        evaluator?.stopEvaluating()
    }

    override fun onBeginOfSpeech(requestId: String) {
        this.requestId = requestId
        findViewById<FontTextView>(R.id.recordButton).isSelected = true
    }

    override fun onVolumeChanged(volume: Int, stream: ByteArray) {}

    override fun onEndOfSpeech() {
        findViewById<FontTextView>(R.id.recordButton).isSelected = false
    }

    override fun onResult(result: EvaluatorResult, isLast: Boolean) {
        if (!isLast) return
        onTry(result.overall, result.url ?: "")
    }

    override fun onError(exception: SpeechException) {
        XLog.error(TAG, "evaluation failed: ${exception.message}")
        onTry(0, "")
    }

    /** One reading scored score. */
    private fun onTry(score: Int, voiceUrl: String) {
        if (done) return
        tries++
        lastScore = score
        findViewById<FontTextView>(R.id.resultText).text = score.toString()
        val passed = !needsAnswer() || score >= passScore()
        XLog.debug(TAG, "reading $tries scored $score passed:$passed")
        if (passed || tries >= MAX_TRIES) {
            done = true
            onReadingDone(if (passed) tries - 1 else tries, score, voiceUrl, requestId)
        }
    }

    /** The last reading: the question is answered with the wrong tries before it. */
    open fun onReadingDone(errorCount: Int, score: Int, voiceUrl: String, requestId: String) {
        answered(errorCount, score, score.toString(), voiceUrl, requestId)
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        evaluator?.cancel()
        evaluator = null
    }

    companion object {
        private const val TAG = "VoiceQuestionView"
        const val PASS_SCORE = 60
        const val MAX_TRIES = 3
        private const val TIMEOUT_SECONDS = 30.0
    }
}
