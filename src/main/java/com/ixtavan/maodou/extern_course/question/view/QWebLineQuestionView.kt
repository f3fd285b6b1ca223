package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 连线 (type 502), played by the web question page.
 */
class QWebLineQuestionView(context: Context) : QWebQuestionView(context)
