package com.baijiahulian.maodou.course.question.view

import android.content.Context

/**
 * A question with nothing to show (type -1): it ends as soon as it is shown.
 */
class EmptyQuestionView(context: Context) : BaseQuestionView(context) {

    override fun getLayoutId(): Int = 0

    override fun getType(): Int = -1

    override fun showQuestion() {
        super.showQuestion()
        finishQuestion(0, null)
    }
}
