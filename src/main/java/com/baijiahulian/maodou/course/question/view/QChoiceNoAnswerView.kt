package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Type 2: a choice without a right answer (a vote or a favourite): the stem and its options, and
 * any tap answers it.
 */
class QChoiceNoAnswerView : ChoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getType(): Int = 2

    override fun stemText(): String = contentValue(QContentType.QTEXT)

    override fun stemImage(): String = contentValue(QContentType.QIMAGE)

    override fun stemAudio(): String = contentValue(QContentType.QAUDIO)

    override fun optionTexts(): List<String> = optionValues(QContentType.SELECTTEXT)

    override fun optionImages(): List<String> = optionValues(QContentType.SELECTIMAGE)

    override fun rightAnswer(): String = ""
}
