/*
 * Feeds the shared choice view what it draws from its RChoiceHasBoard regulation. isTextMode shows
 * either the stem text or the stem image, never both, and the stem audio always plays.
 * isSelectMode picks text options over image options, and the other list comes back empty.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.ChoiceQuestionView

/**
 * Type 101: single choice with the stem on a board; the option at position 1 is right.
 */
class QChoiceHasBoardView : ChoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Read anew on each access. A missing or other-typed regulation yields a blank one, so the
     * getters return empty values.
     */
    private val rule: BaseRegulation.RChoiceHasBoard
        get() = questionRegulation as? BaseRegulation.RChoiceHasBoard ?: BaseRegulation.RChoiceHasBoard()

    override fun getType(): Int = 101

    override fun stemText(): String = if (rule.isTextMode) rule.text else ""

    override fun stemImage(): String = if (rule.isTextMode) "" else rule.image

    override fun stemAudio(): String = rule.audio

    override fun optionTexts(): List<String> = if (rule.isSelectMode) rule.selectTexts else emptyList()

    override fun optionImages(): List<String> = if (rule.isSelectMode) emptyList() else rule.selectImages

    override fun rightAnswer(): String = rule.correctAnswer
}
