package com.ixtavan.maodou.extern_course.question.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.data.Question
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.manager.QRegulationManager

/**
 * A question on the session screen. QuestionViewFactory makes it with its type's regulation;
 * startQuestion parses the question into that regulation and plays it, and the view tells its
 * listener once the question is done, answered or not.
 */
abstract class BaseQuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface QuestionListener {
        fun onQuestionFinished(view: BaseQuestionView)
    }

    var regulation: BaseRegulation? = null
        private set
    var question: Question = Question()
        private set

    /** The course the question belongs to; recordings are named by it. */
    var courseId: Int = 0

    private var listener: QuestionListener? = null
    private var finished = false

    fun setQuestionRegulation(regulation: BaseRegulation) {
        this.regulation = regulation
    }

    fun startQuestion(question: Question, courseId: Int, listener: QuestionListener) {
        this.question = question
        this.courseId = courseId
        this.listener = listener
        finished = false
        regulation = QRegulationManager.parse(question, regulation)
        XLog.d(TAG, "start question ${question.questionId} type ${question.qTypeId} as ${javaClass.simpleName}")
        onStartQuestion()
    }

    /** Plays the question; its regulation is parsed by now. */
    protected abstract fun onStartQuestion()

    /** Ends the question once; later calls do nothing. */
    protected fun finishQuestion() {
        if (finished) return
        finished = true
        XLog.d(TAG, "question ${question.questionId} finished")
        listener?.onQuestionFinished(this)
    }

    val isFinished: Boolean
        get() = finished

    open fun onResume() {
    }

    open fun onPause() {
    }

    /** The view leaves the screen: stop whatever it plays. */
    open fun onDestroy() {
    }

    companion object {
        const val TAG = "QuestionView"
    }
}
