package com.ixtavan.maodou.extern_course.question.view.mindmap

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout that draws its children turned by an angle about its centre; a leaf uses it to
 * keep its picture upright while the leaf itself is turned.
 */
class RotateFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var mRotate = 0f

    fun setRotate(rotate: Float) {
        mRotate = rotate
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(mRotate, width / 2f, height / 2f)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
