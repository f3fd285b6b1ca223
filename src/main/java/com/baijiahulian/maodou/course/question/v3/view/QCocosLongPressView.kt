package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.question.view.CocosQuestionView
import java.io.File

/**
 * Type 122: the long-press game (a Cocos page): hold the button until the picture is done. Its page ships with the app's Cocos
 * games (assets cocos/long_press, copied out on first use).
 */
class QCocosLongPressView : CocosQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getType(): Int = 122

    override fun pageFile(): File? = CocosPages.page(context, "long_press")
}
