/*
 * For type 10, passes the voice-question base its text, picture and audio read straight from the
 * question's content entries, without using the regulation.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.VoiceQuestionView
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Type 10: two voices ask in turn and the answer is read aloud; the reading is judged.
 */
class QDoubleVoiceAndAnswerView : VoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RVoice?
        get() = questionRegulation as? BaseRegulation.RVoice

    override fun getType(): Int = 10

    override fun readText(): String = content(QContentType.QTEXT)

    override fun stemImage(): String = content(QContentType.QIMAGE)

    override fun stemAudio(): String = content(QContentType.QAUDIO)

    /**
     * Takes the last content entry with the given key, and returns an empty string when the
     * question has none.
     */
    private fun content(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""
}
