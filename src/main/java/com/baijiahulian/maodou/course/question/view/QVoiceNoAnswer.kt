package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.VoiceQuestionView
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Type 4: hear the question and answer it aloud; there is no right answer.
 */
class QVoiceNoAnswer : VoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RVoice?
        get() = questionRegulation as? BaseRegulation.RVoice

    override fun getType(): Int = 4

    override fun readText(): String = content(QContentType.QTEXT)

    override fun stemImage(): String = content(QContentType.QIMAGE)

    override fun stemAudio(): String = content(QContentType.QAUDIO)

    /** There is no right answer: any reading answers it. */
    override fun needsAnswer(): Boolean = false

    private fun content(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""
}
