package com.baijiahulian.maodou.widget.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Dots under a ViewPager2, one per real page, the current one filled. With a looping adapter the
 * pager's position is taken modulo the real count.
 */
class Vp2IndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3f * resources.displayMetrics.density
    private val gap = 8f * resources.displayMetrics.density

    var realCount = 0
        private set

    var current = 0
        private set

    fun setRealCount(count: Int) {
        realCount = count
        requestLayout()
        invalidate()
    }

    fun setup(viewPager: ViewPager2) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                current = if (realCount > 0) position % realCount else 0
                invalidate()
            }
        })
        current = if (realCount > 0) viewPager.currentItem % realCount else 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (realCount * radius * 2 + (realCount - 1).coerceAtLeast(0) * gap).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((radius * 2).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val start = (width - (realCount * radius * 2 + (realCount - 1).coerceAtLeast(0) * gap)) / 2
        for (i in 0 until realCount) {
            paint.color = if (i == current) Color.parseColor("#FF8A3D") else Color.parseColor("#D8D8D8")
            canvas.drawCircle(start + radius + i * (radius * 2 + gap), height / 2f, radius, paint)
        }
    }
}
