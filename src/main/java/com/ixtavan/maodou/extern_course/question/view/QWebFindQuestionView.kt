package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 找相同 (type 503), played by the web question page.
 */
class QWebFindQuestionView(context: Context) : QWebQuestionView(context)
