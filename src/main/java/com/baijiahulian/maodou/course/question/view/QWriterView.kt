/*
 * Shows the character to write and lays a drawing pad over the tap area. The pad records the
 * child's strokes and counts each finished stroke in strokes. The done button answers the question
 * only after that count is above zero.
 */
package com.baijiahulian.maodou.course.question.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Types 8 and 108: write the character shown: the child traces it on the pad; once at least one
 * stroke is written the done button answers the question.
 */
class QWriterView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RWriteWord?
        get() = questionRegulation as? BaseRegulation.RWriteWord

    /** Strokes written so far. */
    var strokes = 0
        private set

    override fun getLayoutId(): Int = R.layout.q_tap_layout

    override fun getType(): Int = 108

    override fun showQuestion() {
        super.showQuestion()
        // The regulation text wins unless it is null or empty; otherwise the last qText content is
        // used, and an empty string when there is none.
        val word = rule?.text?.ifEmpty { null }
            ?: questionV3.contents.lastOrNull { it.key == QContentType.QTEXT.value }?.value ?: ""
        findViewById<FontTextView>(R.id.stemText).text = word
        // A new pad is built and added on each call, taking the tap-target id.
        val pad = WritePad(context)
        pad.id = R.id.questionTapTarget
        findViewById<FrameLayout>(R.id.tapArea).addView(pad, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val done = findViewById<FontTextView>(R.id.doneButton)
        done.visibility = View.VISIBLE
        // Taps before the first stroke do nothing. The first accepted tap disables the button, so
        // answered(0) runs only once.
        done.setOnClickListener {
            if (strokes > 0) {
                it.isEnabled = false
                answered(0)
            }
        }
    }

    /** The pad the strokes are drawn on. */
    private inner class WritePad(context: Context) : View(context) {
        /**
         * A single path keeps every stroke, so earlier strokes stay on screen while new ones are
         * added.
         */
        private val path = Path()
        private val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 12f
            isAntiAlias = true
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Down starts a new subpath and move extends it. Up counts a stroke, so a bare tap
            // without movement also counts as one.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
                MotionEvent.ACTION_UP -> strokes++
            }
            invalidate()
            // Returning true for the down event is what keeps the move and up events coming to
            // this view.
            return true
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }
    }
}
