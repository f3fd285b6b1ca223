package com.ixtavan.maodou.extern_course.question.view

import android.content.Context
import com.ixtavan.ei.common.utils.XLog

/**
 * Stands for a question that cannot be shown (an unknown type, or its view could not be made):
 * the question is skipped.
 */
class ErrorEmptyQuestionView @JvmOverloads constructor(
    context: Context?,
    private val questionType: Int = 99999,
    private val questionStyleId: Int? = null
) : BaseQuestionView(context!!) {

    override fun onStartQuestion() {
        XLog.e(TAG, "no view for question $questionStyleId of type $questionType, skipped")
        post { finishQuestion() }
    }
}
