/*
 * Serves a choice question from an RLearnWord regulation when there is one, and otherwise from the
 * question's and its options' contents; it returns 105 as its type.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Types 5 and 105: learn a character: its audio plays and the child picks it among the options;
 * the answer option at position 1 is right.
 */
class QLearnCharacterView : ChoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RLearnWord?
        get() = questionRegulation as? BaseRegulation.RLearnWord

    override fun getType(): Int = 105

    override fun stemText(): String = rule?.text ?: contentValue(QContentType.QTEXT)

    override fun stemImage(): String = contentValue(QContentType.QIMAGE)

    /**
     * A non-empty correctAudio wins, and an empty one falls back to the rule's audio. When
     * correctAudio or that audio is null, the QAUDIO content is used.
     */
    override fun stemAudio(): String = rule?.correctAudio?.ifEmpty { rule?.audio } ?: contentValue(QContentType.QAUDIO)

    override fun optionTexts(): List<String> = rule?.selectTexts?.filter { it.isNotEmpty() } ?: optionValues(QContentType.SELECTTEXT)

    override fun optionImages(): List<String> = rule?.selectImages?.filter { it.isNotEmpty() } ?: optionValues(QContentType.SELECTIMAGE)

    /**
     * Without a regulation or a correctText this is empty, and the choice base then lets any tap
     * answer.
     */
    override fun rightAnswer(): String = rule?.correctText ?: ""
}
