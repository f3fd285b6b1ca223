package com.ixtavan.maodou.extern_course.question.view

import android.content.Context
import com.ixtavan.maodou.extern_course.CourseFileConfig

/**
 * A small game (type 510), played by the small game pages (gx_small_game).
 */
class QSmallGameQuestionView(context: Context) : QWebQuestionView(context) {
    override fun pageIndex(): String =
        CourseFileConfig.getSmallGameDir() + "gx_small_game/topic-pages/index.html"
}
