/*
 * Feeds the voice-question base for type 125 with the poem as the text to read and the vocal as
 * the audio. Each is taken from an RReadPoemRecite regulation, falling back to the question's
 * contents, and there is never a stem picture.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.VoiceQuestionView
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Type 125: read and then recite the whole poem after its vocal; the reading is judged.
 */
class QReadPoemReciteView : VoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RReadPoemRecite?
        get() = questionRegulation as? BaseRegulation.RReadPoemRecite

    override fun getType(): Int = 125

    override fun readText(): String = rule?.poemContent ?: content(QContentType.QPOEMCONTENT)

    override fun stemImage(): String = ""

    override fun stemAudio(): String = rule?.vocal ?: content(QContentType.QVOCAL)

    /**
     * The last entry whose key matches wins, and no match gives an empty string.
     */
    private fun content(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""
}
