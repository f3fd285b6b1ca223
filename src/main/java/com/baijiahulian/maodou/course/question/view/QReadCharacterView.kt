package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.v3.QContentType

/**
 * Types 6 and 106: read a character and pick it among the options; the answer option at
 * position 1 is right.
 */
class QReadCharacterView : ChoiceQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RReadWord?
        get() = questionRegulation as? BaseRegulation.RReadWord

    override fun getType(): Int = 106

    override fun stemText(): String = rule?.text ?: contentValue(QContentType.QTEXT)

    override fun stemImage(): String = rule?.image ?: contentValue(QContentType.QIMAGE)

    override fun stemAudio(): String = rule?.correctAudio?.ifEmpty { rule?.audio } ?: contentValue(QContentType.QAUDIO)

    override fun optionTexts(): List<String> = rule?.selectTexts ?: optionValues(QContentType.SELECTTEXT)

    override fun optionImages(): List<String> = rule?.selectImages ?: optionValues(QContentType.SELECTIMAGE)

    override fun rightAnswer(): String = rule?.correctText ?: ""
}
