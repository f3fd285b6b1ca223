/*
 * Supplies the voice-question base with the character to read, its picture and its audio. Each
 * value comes from the RReadWord regulation when that value is non-empty, and otherwise from the
 * question's contents.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Types 6 and 106: read the character on the board aloud after its audio; the reading is judged.
 */
class QReadCharacterView : VoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RReadWord?
        get() = questionRegulation as? BaseRegulation.RReadWord

    /**
     * Picks the last entry with a matching key, so a later duplicate wins; with no match it gives
     * an empty string.
     */
    private fun content(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""

    override fun getType(): Int = 106

    /**
     * A null regulation, or one with empty text, falls through to the qText content.
     */
    override fun readText(): String = rule?.text?.ifEmpty { null } ?: content(QContentType.QTEXT)

    override fun stemImage(): String = rule?.image?.ifEmpty { null } ?: content(QContentType.QIMAGE)

    override fun stemAudio(): String = rule?.audio?.ifEmpty { null } ?: content(QContentType.QAUDIO)
}
