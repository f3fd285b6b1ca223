package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 找字 (type 511), played by the web question page.
 */
class QFindWordQuestionView(context: Context) : QWebQuestionView(context)
