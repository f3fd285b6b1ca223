package com.baijiahulian.maodou.learntools.question

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Type -3, listen mode of a picture book: the page's audio plays; the next button ends the page
 * and the question.
 */
open class QLearnListenQuestionView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    protected var reportListener: QuestionReportListener? = null

    fun setQuestionReportListener(listener: QuestionReportListener?) {
        reportListener = listener
    }

    override fun getLayoutId(): Int = R.layout.q_tap_layout

    override fun getType(): Int = -3

    /** The learn screens play no transition before a page: it starts once added. */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        cloudExitAnimEnd()
    }

    override fun showQuestion() {
        super.showQuestion()
        playResourceAudio(question.resourceKey)
        val next = findViewById<FontTextView>(R.id.doneButton)
        next.visibility = View.VISIBLE
        next.setOnClickListener {
            it.isEnabled = false
            reportListener?.onSubQuestionFinshed(0)
            finishQuestion(0, null)
        }
    }
}
