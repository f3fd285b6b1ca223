/*
 * When shown, it plays the regulation's audio if its file exists and builds a row of five circular
 * bubbles in the tap area. Taps count down bubblesLeft until the last pop answers the question
 * with no errors.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView

/**
 * Type 107: bubbles float up while the audio plays; each tap pops one, and when all are popped
 * the question is answered.
 */
class QBubbleView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RBubble?
        get() = questionRegulation as? BaseRegulation.RBubble

    /** Bubbles still to pop. */
    var bubblesLeft = BUBBLE_COUNT
        private set

    override fun getLayoutId(): Int = R.layout.q_tap_layout

    override fun getType(): Int = 107

    override fun showQuestion() {
        super.showQuestion()
        playResourceAudio(rule?.audio)
        val row = LinearLayout(context)
        row.id = R.id.questionTapTarget
        findViewById<android.widget.FrameLayout>(R.id.tapArea).addView(row)
        // Converts the dp size to pixels; for example, density 2.0 gives 128 px. Half of that as
        // the corner radius makes each bubble a circle.
        val size = (resources.displayMetrics.density * BUBBLE_DP).toInt()
        repeat(BUBBLE_COUNT) {
            val bubble = RoundedImageView(context)
            bubble.setImageResource(R.drawable.q_bubble)
            bubble.cornerRadius = size / 2f
            bubble.setOnClickListener { view -> pop(view) }
            row.addView(bubble, LinearLayout.LayoutParams(size, size))
        }
    }

    private fun pop(view: View) {
        // Hidden bubbles are ignored, so a second tap on one cannot count twice. INVISIBLE keeps
        // the bubble's space, so the other bubbles do not shift.
        if (view.visibility != View.VISIBLE) return
        view.visibility = View.INVISIBLE
        bubblesLeft--
        if (bubblesLeft == 0) {
            answered(0)
        }
    }

    companion object {
        const val BUBBLE_COUNT = 5
        private const val BUBBLE_DP = 64
    }
}
