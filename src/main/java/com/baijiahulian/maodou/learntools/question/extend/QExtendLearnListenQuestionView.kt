package com.baijiahulian.maodou.learntools.question.extend

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.learntools.question.QLearnListenQuestionView

/**
 * Type 119: the listen mode of an extended picture book, played as the picture book's.
 */
class QExtendLearnListenQuestionView : QLearnListenQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getType(): Int = 119
}
