package com.ixtavan.ei.common.widget.lyricview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Shows a lyric with the line of the playback position in the middle, highlighted. The position
 * may be pushed from any thread (updateProgress); the view redraws on its own thread.
 */
class LrcView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var lines: List<LrcLine> = emptyList()

    /** The index of the line playing, -1 before the first. */
    @Volatile
    var currentLine = -1
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.scaledDensity
    }

    fun setLrcData(data: List<LrcLine>) {
        lines = data
        currentLine = -1
        postInvalidate()
    }

    fun updateProgress(positionMs: Long) {
        val line = lines.indexOfLast { it.time <= positionMs }
        if (line != currentLine) {
            currentLine = line
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineHeight = paint.textSize * 1.8f
        val middle = height / 2f
        val center = currentLine.coerceAtLeast(0)
        lines.forEachIndexed { index, line ->
            val y = middle + (index - center) * lineHeight
            if (y < -lineHeight || y > height + lineHeight) return@forEachIndexed
            paint.color = if (index == currentLine) Color.parseColor("#FF8A3C") else Color.parseColor("#999999")
            canvas.drawText(line.text, width / 2f, y, paint)
        }
    }
}
