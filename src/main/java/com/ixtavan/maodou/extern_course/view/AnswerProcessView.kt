package com.ixtavan.maodou.extern_course.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * How far the session is: questions answered out of the session's questions.
 */
class AnswerProcessView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    fun setProcess(answered: Int, total: Int) {
        max = total.coerceAtLeast(1)
        progress = answered.coerceIn(0, max)
    }
}
