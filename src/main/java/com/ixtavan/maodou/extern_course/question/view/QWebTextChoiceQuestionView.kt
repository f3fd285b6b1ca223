package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 文字选择 (type 126), played by the web question page.
 */
class QWebTextChoiceQuestionView(context: Context) : QWebQuestionView(context)
