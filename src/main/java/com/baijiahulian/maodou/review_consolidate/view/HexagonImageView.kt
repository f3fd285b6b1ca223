/*
 * Clips the image to a hexagon. onSizeChanged rebuilds the outline path whenever the view's size
 * changes, and onDraw clips the canvas to that path around the normal image drawing.
 */
package com.baijiahulian.maodou.review_consolidate.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image shown in a hexagon (pointed top and bottom), as the cards of today's task show their
 * picture.
 */
class HexagonImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val hexagon = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        hexagon.reset()
        // The vertices run clockwise from the top centre. For example, w=100 and h=200 give
        // (50,0), (100,50), (100,150), (50,200), (0,150), (0,50).
        hexagon.moveTo(w / 2f, 0f)
        hexagon.lineTo(w.toFloat(), h / 4f)
        hexagon.lineTo(w.toFloat(), h * 3 / 4f)
        hexagon.lineTo(w / 2f, h.toFloat())
        hexagon.lineTo(0f, h * 3 / 4f)
        hexagon.lineTo(0f, h / 4f)
        hexagon.close()
    }

    override fun onDraw(canvas: Canvas) {
        // save and restore keep the clip from reaching anything drawn after this view.
        canvas.save()
        canvas.clipPath(hexagon)
        super.onDraw(canvas)
        canvas.restore()
    }
}
