package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.question.view.CocosQuestionView
import java.io.File

/**
 * Type 123: the pull game (a Cocos page): pull the rope to bring the picture up. Its page ships with the app's Cocos
 * games (assets cocos/pull_press, copied out on first use).
 */
class QCocosPullPressView : CocosQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getType(): Int = 123

    override fun pageFile(): File? = CocosPages.page(context, "pull_press")
}
