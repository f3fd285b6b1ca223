package com.baijiahulian.maodou.learntools.question

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.ui.LearningActivity
import com.baijiahulian.maodou.learntools.ui.PictureReciteModel
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.widget.FontTextView
import com.google.gson.Gson
import java.io.File

/**
 * Type -2, recite mode of a picture book, page by page (the lines of the poem): a tap on the
 * record button asks the screen to start the evaluation of the page (IReciteListener), a second
 * tap stops it. Each page's last result is kept (score, wrong characters below 60, request); after
 * the last page the takes are joined under the page picture into the recitation's video
 * (LearningActivity.getReciteOutputMp4Path), which is uploaded, and the question ends with the
 * recitation.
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
    private var pages = listOf<String>()
    private var page = 0
    private var requestId = ""
    private val recitation = PictureReciteModel()

    fun setReciteListener(listener: IReciteListener?) {
        reciteListener = listener
    }

    override fun getLayoutId(): Int = R.layout.q_voice_layout

    override fun getType(): Int = -2

    private fun takeOf(index: Int) = LearningActivity.getAudioPath() + File.separator + "page_$index.wav"

    override fun showQuestion() {
        // the book's lines (the screen's pictureModel), else the lines of the session's questions
        val lines = (intent?.getSerializableExtra("pictureModel") as? PictureModel)?.poem?.contents.orEmpty()
            .ifEmpty { session.questions.flatMap { it.poemText.split(Regex("[，。！？；,.!?;｜|\\n]")) } }
        pages = lines.map { it.trim() }.filter { it.isNotEmpty() }
        showPage()
        findViewById<View>(R.id.recordButton).setOnClickListener {
            if (evaluating) {
                reciteListener?.stopEvaluate()
            } else if (page < pages.size) {
                evaluating = true
                File(LearningActivity.getAudioPath()).mkdirs()
                // the text read is the page's line; the config's reference text is where the
                // engine keeps the take (EvalEngine.getOutputFile)
                reciteListener?.startToEvaluate(pages[page], EvalConfig.builder().setQuestionType(1).setReferenceText(takeOf(page)).build())
            }
        }
    }

    private fun showPage() {
        findViewById<FontTextView>(R.id.stemText)?.text = pages.getOrNull(page) ?: ""
    }

    fun onResult(result: EvaluatorResult, isLast: Boolean) {
        findViewById<FontTextView>(R.id.resultText).text = result.overall.toString()
        if (!isLast) return
        evaluating = false
        recitation.ids.add(page)
        recitation.sentences.add(pages[page])
        recitation.contents[page] = pages[page]
        recitation.scores.add(result.overall)
        recitation.hints.add(0)
        recitation.requestIds.add(requestId)
        recitation.audioPaths.add(takeOf(page))
        val wrong = result.wordInfos.orEmpty().withIndex().filter { it.value.baseInfo.pronunciationScore < 60 }.map { it.index }
        recitation.errorMap[page] = wrong.toMutableList()
        reportListener?.onSubQuestionFinshed(page)
        page++
        if (page < pages.size) showPage() else makeVideo()
    }

    /** Joins the takes, in page order, under the page picture (a plain frame without one). */
    private fun makeVideo() {
        reciteListener?.createVideoStart()
        val output = File(LearningActivity.getReciteOutputMp4Path()).apply { parentFile?.mkdirs(); delete() }
        val picture = resourceFile(session.questions.firstOrNull()?.resourceKey)?.takeIf { it.isFile }
        val command = StringBuilder("-y ")
            .append(if (picture != null) "-loop 1 -i ${picture.absolutePath}" else "-f lavfi -i color=c=white:s=640x360")
        recitation.audioPaths.forEach { command.append(" -i ").append(it) }
        command.append(" -filter_complex ")
        recitation.audioPaths.indices.forEach { command.append("[${it + 1}:a]") }
        command.append("concat=n=${recitation.audioPaths.size}:v=0:a=1[a] -map 0:v -map [a] -shortest -s 640x360 -r 15 -c:v mpeg4 -c:a aac ")
            .append(output.absolutePath)
        FFmpeg.executeAsync(command.toString()) { _, rc ->
            post {
                reciteListener?.createVideoFinished()
                val score = recitation.scores.average().toInt()
                val errors = recitation.errorMap.values.sumOf { it.size }
                recitation.duration = questionPosition
                finishQuestion(PictureScoreUtils.calculateStar(score), recitation)
                // a failed mix uploads no video (the take of the last page stands for it)
                val opus = if (rc == Config.RETURN_CODE_SUCCESS) output else File(recitation.audioPaths.last())
                qListener?.uploadOpus(opus, learnDuration().toString(), PictureScoreUtils.calculateStar(score), requestId, null,
                    Gson().toJson(recitation.errorMap), errors, recitation.hints.sum(), score, false)
            }
        }
    }

    fun onError(error: SpeechException) {
        evaluating = false
        findViewById<FontTextView>(R.id.resultText).text = error.message ?: "${error.code}"
    }

    fun onBeginOfSpeech(requestId: String) {
        evaluating = true
        this.requestId = requestId
    }

    fun onEndOfSpeech() {
        evaluating = false
    }
}
