package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.ChoiceQuestionView
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.FontTextView
import java.util.Timer

/**
 * Types 1 and 102: a choice over the playing video, without a board. A timer (StartTimerTask)
 * follows the video: at the ready time the options come up (and the question starts), at the
 * start time the countdown runs: the stem audio, then each option's audio, then totalDuration
 * seconds to answer. Without these times the question starts at once. A right tap earns the
 * stones (the stone animation, then ResultRunnable ends the question); a wrong tap shakes the
 * option; when the countdown runs out the question ends as missed.
 */
class QChoiceNoBoardView : ChoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** The position of the video, as the timer last read it (ms). */
    @Volatile
    var currentPosition: Long = 0

    @Volatile
    var isReady = false

    /** Counts the two ends (answer, stone animation) ResultRunnable waits for. */
    var flag = 0

    val resultRunnable = ResultRunnable(this)

    /** The stem audio, played when the countdown starts. */
    var qChoiceVoiceFilePath = ""

    private var timer: Timer? = null
    private var finished = false

    val ruleModel: BaseRegulation.RChoiceNoBoard
        get() = questionRegulation as? BaseRegulation.RChoiceNoBoard ?: BaseRegulation.RChoiceNoBoard()

    override fun getType(): Int = 102

    override fun stemText(): String = if (ruleModel.isTextMode) ruleModel.text else ""

    override fun stemImage(): String = if (ruleModel.isTextMode) "" else ruleModel.image

    override fun stemAudio(): String = ""

    override fun optionTexts(): List<String> = if (ruleModel.isSelectMode) ruleModel.selectTexts else emptyList()

    override fun optionImages(): List<String> = if (ruleModel.isSelectMode) emptyList() else ruleModel.selectImages

    override fun rightAnswer(): String = ruleModel.correctText

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        findViewById<ConstraintLayout>(R.id.choiceRootView).visibility = View.INVISIBLE
        qChoiceVoiceFilePath = resourceFile(ruleModel.audio)?.absolutePath ?: ""
        timer = Timer().also { it.schedule(StartTimerTask(this), 0, TIMER_PERIOD) }
    }

    /** The timer starts the question at the ready time, not the transition. */
    override fun cloudExitAnimEnd() {
    }

    override fun showQuestion() {
        super.showQuestion()
        findViewById<ConstraintLayout>(R.id.choiceRootView).visibility = View.VISIBLE
        if (ruleModel.startTimestamp <= 0) {
            startCountDown()
        }
    }

    /** The answer window: stem audio, then the options' audios, then the countdown. */
    fun startCountDown() {
        XLog.debug(TAG, "startCountDown")
        val speaker = findViewById<LottieAnimationView>(R.id.magicStoneViewQues)
        if (qChoiceVoiceFilePath.isNotEmpty()) {
            MediaUtil.playMp3(qChoiceVoiceFilePath, 0)
            MediaUtil.getMediaPlayer()?.setOnPreparedListener(LottieAudioPreparedListener(null))
            MediaUtil.getMediaPlayer()?.setOnCompletionListener(LottieAudioCompletionListener(this, speaker))
        } else {
            startAnswerTime()
        }
    }

    /** The answer time, once the stem and the options have been read. */
    private fun startAnswerTime() {
        val seconds = if (ruleModel.totalDuration > 0) ruleModel.totalDuration else DEFAULT_SECONDS
        findViewById<FontTextView>(R.id.countDownText)?.text = seconds.toString()
        questionHandler?.postDelayed({ onTimeUp() }, seconds * 1000L)
    }

    /** Plays the options' audios one after another, the option being read lifted. */
    fun playSelectionAudioOneByOneV3(recyclerView: RecyclerView, audios: List<String>) {
        playOption(recyclerView, audios, 0)
    }

    private fun playOption(recyclerView: RecyclerView, audios: List<String>, index: Int) {
        if (finished) return
        if (index >= audios.size) {
            startAnswerTime()
            return
        }
        val holder = recyclerView.findViewHolderForAdapterPosition(index)
        holder?.itemView?.translationY = -LIFT
        if (!playResourceAudio(audios[index])) {
            holder?.itemView?.translationY = 0f
            post { playOption(recyclerView, audios, index + 1) }
            return
        }
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            holder?.itemView?.translationY = 0f
            post { playOption(recyclerView, audios, index + 1) }
        }
    }

    override fun onOptionClick(index: Int, chosen: String, view: View) {
        if (finished) return
        val right = rightAnswer()
        if (right.isNotEmpty() && chosen != right) {
            super.onOptionClick(index, chosen, view)
            return
        }
        finished = true
        star = starsFor(errorCount)
        qListener?.questionReport(sessionV3.id, AuthManager.instance.userId, questionV3.questionId, questionV3.qTypeId,
            star, "", "", "", 0, learnDuration())
        qListener?.selectRightPlayLottie(Rect().also { view.getGlobalVisibleRect(it) }, null)
        resultRunnable.run()
        showMagicStone()
    }

    private fun onTimeUp() {
        if (finished) return
        XLog.debug(TAG, "time is up")
        finished = true
        star = starsFor(errorCount + 1)
        qListener?.questionReport(sessionV3.id, AuthManager.instance.userId, questionV3.questionId, questionV3.qTypeId,
            star, "", "", "", 0, learnDuration())
        resultRunnable.run()
        showMagicStone()
    }

    private fun showMagicStone() {
        val stone = findViewById<LottieAnimationView>(R.id.magicStoneViewQues)
        stone.visibility = View.VISIBLE
        stone.addAnimatorListener(MagicStoneAnimatorListener(this))
        stone.imageAssetsFolder = "images"
        stone.setAnimation("lottie_magic_stone.json")
        stone.playAnimOnViewWithoutSystemScaleValue(stone)
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        timer?.cancel()
        timer = null
    }

    companion object {
        private const val TAG = "QChoiceNoBoardView"
        private const val TIMER_PERIOD = 100L
        private const val DEFAULT_SECONDS = 10
        private const val LIFT = 16f

        /** Stars for a question answered after that many wrong answers. */
        fun starsFor(errorCount: Int): Int = when {
            errorCount <= 0 -> 3
            errorCount == 1 -> 2
            else -> 1
        }
    }
}
