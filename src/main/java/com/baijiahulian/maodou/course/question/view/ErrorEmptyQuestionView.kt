package com.baijiahulian.maodou.course.question.view

import android.content.Context
import com.ixtavan.ei.common.utils.XLog

/**
 * Stands for a question whose view could not be made (type not registered, or its class could not
 * be built): it logs the type and ends as soon as it is shown, so the session goes on.
 */
class ErrorEmptyQuestionView(context: Context?, private val errorType: Int, private val position: Int) :
    BaseQuestionView(context!!) {

    override fun getLayoutId(): Int = 0

    override fun getType(): Int = errorType

    override fun showQuestion() {
        super.showQuestion()
        XLog.error("ErrorEmptyQuestionView", "no view for question type $errorType at $position")
        finishQuestion(0, null)
    }
}
