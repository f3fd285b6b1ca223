package com.baijiahulian.maodou.learntools.question.extend

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.learntools.question.QLearnFollowQuestionView

/**
 * Type 120: the follow mode of an extended picture book, played as the picture book's.
 */
class QExtendLearnFollowQuestionView : QLearnFollowQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getType(): Int = 120
}
