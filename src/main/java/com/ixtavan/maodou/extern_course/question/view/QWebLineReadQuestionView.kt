package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 连线朗读 (type 505), played by the web question page.
 */
class QWebLineReadQuestionView(context: Context) : QWebQuestionView(context)
