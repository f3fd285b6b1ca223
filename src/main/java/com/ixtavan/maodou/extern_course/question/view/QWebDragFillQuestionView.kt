package com.ixtavan.maodou.extern_course.question.view

import android.content.Context

/**
 * 拖动填空 (type 508), played by the web question page.
 */
class QWebDragFillQuestionView(context: Context) : QWebQuestionView(context)
