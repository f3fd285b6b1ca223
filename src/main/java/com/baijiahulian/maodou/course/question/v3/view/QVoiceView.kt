/*
 * Gives the voice-question base its read text, stem picture and stem audio. They come from an
 * RVoice regulation when there is one and from the question's content entries otherwise.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.VoiceQuestionView
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Types 103 and 104: read the text on the board (or answer aloud); the reading is judged.
 */
class QVoiceView : VoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RVoice?
        get() = questionRegulation as? BaseRegulation.RVoice

    /**
     * Only 103 is returned, so the view reports 103 whichever of its two types it was built for.
     */
    override fun getType(): Int = 103

    override fun readText(): String = rule?.text ?: content(QContentType.QTEXT)

    override fun stemImage(): String = rule?.image ?: content(QContentType.QIMAGE)

    override fun stemAudio(): String = rule?.audio ?: content(QContentType.QAUDIO)

    private fun content(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""
}
