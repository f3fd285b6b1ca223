package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Type 111: clap along: the video stops at the question's time and a clap button shows; a tap
 * claps, the video goes on and the question is answered.
 */
class QHitHandView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayoutId(): Int = R.layout.q_tap_layout

    override fun getType(): Int = 111

    override fun showQuestion() {
        super.showQuestion()
        videoListener?.stopPlay()
        val clap = FontTextView(context)
        clap.id = R.id.questionTapTarget
        clap.gravity = Gravity.CENTER
        clap.setBackgroundResource(R.drawable.q_clap)
        clap.setOnClickListener {
            it.isEnabled = false
            videoListener?.startPlay()
            answered(0)
        }
        findViewById<FrameLayout>(R.id.tapArea).addView(clap, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
