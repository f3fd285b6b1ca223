/*
 * Supplies the three inputs the voice-question base reads for type 109. Each comes from the
 * RReadPoem regulation when the parsed one is of that type and has the field, and otherwise from
 * the question's own content entries.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.VoiceQuestionView
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Type 109: follow-read a line of the poem after its audio; the reading is judged.
 */
class QReadPoemQuestionView : VoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RReadPoem?
        get() = questionRegulation as? BaseRegulation.RReadPoem

    override fun getType(): Int = 109

    /**
     * A rule text that is empty but not null is used as it is. Only a null text, or a regulation
     * of another type, falls back to the QTEXT content.
     */
    override fun readText(): String = rule?.text ?: content(QContentType.QTEXT)

    override fun stemImage(): String = rule?.image ?: content(QContentType.QIMAGE)

    override fun stemAudio(): String = rule?.audio ?: content(QContentType.QAUDIO)

    private fun content(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""
}
