package com.baijiahulian.maodou.course.question.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TransferAnimListener
import java.io.File

/**
 * A question of a session on the screen. The session player (a QuestionListener) creates it
 * through QuestionFactory, gives it its session and question, adds it (onAdd) and, once the
 * transition clouds are gone, lets it show (showQuestion). The view answers through its listener
 * and its handler: MSG_QUESTION_START (10010) shows the question and tells the listener it began;
 * MSG_QUESTION_FINISHED (10011) tells the listener the question is done, with the stars earned
 * (star) and the view's result (resultData).
 */
abstract class BaseQuestionView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    var qListener: QuestionListener? = null
    var videoListener: IQuestionVideoAction? = null
    var questionHandler: Handler? = QuestionHandler(this)
    var intent: Intent? = null

    var sessionV3: Session = Session()
    var questionV3: Question = Question()
    var session: Session2 = Session2()
    var question: Question2 = Question2()
    var questionRegulation: BaseRegulation? = null

    var questionPosition = -1
    var sessionPosition = -1

    /** Stars the question earned; handed to the listener when it finishes. */
    var star = 0

    /** What the question produced; handed to the listener when it finishes. */
    var resultData: Any? = null

    private var questionShown = false

    /** When the question was shown (ms). */
    private var shownAt = 0L

    init {
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun getType(): Int

    /** Whether the player shows its tips while this question waits. */
    open fun needTips(): Boolean = false

    fun setQuestionListener(listener: QuestionListener?) {
        qListener = listener
    }

    fun removeQuestionListener() {
        qListener = null
    }

    fun setVideoActionListener(listener: IQuestionVideoAction?) {
        videoListener = listener
    }

    /** The v3 session and question; the regulation is parsed from the question. */
    open fun setSessionAndQuestionV3(session: Session, question: Question) {
        sessionV3 = session
        questionV3 = question
        questionRegulation = QRegulationManager.parse(question, questionRegulation)
    }

    open fun setSessionAndQuestion(session: Session2, question: Question2) {
        this.session = session
        this.question = question
    }

    /** Added to the screen as question qPosition of session sPosition. */
    open fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        XLog.debug(TAG, "onAdd ${javaClass.simpleName} q:$qPosition s:$sPosition")
        questionPosition = qPosition
        sessionPosition = sPosition
    }

    open fun onRemoved() {
        XLog.debug(TAG, "onRemoved ${javaClass.simpleName}")
    }

    /** The question is shown and may be answered. */
    open fun showQuestion() {
        XLog.debug(TAG, "showQuestion ${javaClass.simpleName}")
        shownAt = System.currentTimeMillis()
    }

    /** Seconds since the question was shown. */
    fun learnDuration(): Long = if (shownAt == 0L) 0L else (System.currentTimeMillis() - shownAt) / 1000

    /**
     * The question is answered after errorCount wrong tries: the player reports it (with the
     * evaluation, when there is one) and moves on.
     */
    fun answered(errorCount: Int, score: Int = 0, voiceResult: String = "", voiceUrl: String = "", requestId: String = "") {
        XLog.debug(TAG, "answered ${javaClass.simpleName} errors:$errorCount score:$score")
        qListener?.showMagicStoneLottie(errorCount, voiceResult, voiceUrl, requestId, score, learnDuration())
    }

    /** The local file of a resource of the course package (by uuid or path). */
    fun resourceFile(uuid: String?): File? = if (uuid.isNullOrEmpty()) null else ResourceManager.getResourceFile(uuid)

    /** Plays an audio of the course package; false when it has none. */
    fun playResourceAudio(uuid: String?): Boolean {
        val file = resourceFile(uuid) ?: return false
        MediaUtil.playMp3(file.absolutePath, 0)
        return true
    }

    /** The transition clouds are gone: the question starts. */
    open fun cloudExitAnimEnd() {
        questionHandler?.sendEmptyMessage(MSG_QUESTION_START)
    }

    open fun showLottieTransition(animType: Int) {
    }

    open fun hideLock() {
    }

    open fun reStartQuestion(errorUrl: String, timeStamp: Long, isError: Boolean) {
    }

    /** Sub-questions of a container view; a plain question has none. */
    open fun createQuestionView(changedSession: Boolean, forceToCreateType: Int) {
    }

    open fun addQuestionView(delay: Long) {
    }

    open fun removeQuestionView() {
    }

    /** Ends the question: the listener is told with the stars and result. */
    fun finishQuestion(star: Int, data: Any?) {
        this.star = star
        this.resultData = data
        questionHandler?.sendEmptyMessage(MSG_QUESTION_FINISHED)
    }

    /** Stops what the question plays and drops its pending work. */
    open fun releaseQuestion() {
        questionHandler?.removeCallbacksAndMessages(null)
        MediaUtil.releasePlayer()
    }

    /** Fades the question in (isEnter) or out, telling the listener. */
    open fun transferAnim(isEnter: Boolean, listener: TransferAnimListener?) {
        val animator = if (isEnter) ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
        else ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        animator.duration = TRANSFER_DURATION
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                listener?.onAnimStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimEnd()
            }
        })
        animator.start()
    }

    open fun onActivityCreate() {}

    open fun onActivityStart() {}

    open fun onActivityRestart() {}

    open fun onActivityResume() {}

    open fun onActivityPause() {}

    open fun onActivityStop() {}

    open fun onActivityDestroy() {
        questionHandler?.removeCallbacksAndMessages(null)
    }

    /** Handles what the question and its tasks send; the last two messages are the common ones. */
    open fun handleQuestionMessage(msg: Message) {
        when (msg.what) {
            MSG_QUESTION_START -> {
                if (!questionShown) {
                    questionShown = true
                    showQuestion()
                }
                qListener?.onQuestionStart()
                qListener?.onQuestionStart(questionV3, sessionV3)
            }
            MSG_QUESTION_FINISHED -> {
                XLog.debug(TAG, "question finished ${javaClass.simpleName} star:$star")
                qListener?.onQuestionFinished(questionV3.id, questionV3.type, star, resultData)
            }
        }
    }

    private class QuestionHandler(val view: BaseQuestionView) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            view.handleQuestionMessage(msg)
        }
    }

    companion object {
        private const val TAG = "BaseQuestionView"
        const val MSG_QUESTION_START = 10010
        const val MSG_QUESTION_FINISHED = 10011
        const val TRANSFER_DURATION = 300L
    }
}
