package com.baijiahulian.maodou.learntools.question.extend

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.learntools.question.QLearnReciteQuestionView

/**
 * Type 121: the recite mode of an extended picture book, played as the picture book's.
 */
class QExtendLearnReciteQuestionView : QLearnReciteQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getType(): Int = 121
}
