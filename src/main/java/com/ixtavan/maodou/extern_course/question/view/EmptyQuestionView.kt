package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * An empty template (type -1): nothing to answer, so it is done at once.
 */
class EmptyQuestionView(context: Context) : BaseQuestionView(context) {
    override fun onStartQuestion() {
        post { finishQuestion() }
    }
}
