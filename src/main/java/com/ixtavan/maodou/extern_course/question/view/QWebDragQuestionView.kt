package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 拖动选择 (type 501), played by the web question page.
 */
class QWebDragQuestionView(context: Context) : QWebQuestionView(context)
