package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 点词成句 (type 509), played by the web question page.
 */
class QWebReadWordQuestionView(context: Context) : QWebQuestionView(context)
