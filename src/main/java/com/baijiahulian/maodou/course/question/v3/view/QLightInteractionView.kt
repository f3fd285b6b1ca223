/*
 * Builds one tappable spot in the tap area when the question shows, sized and placed from its
 * RLightInter regulation. The first tap disables the spot, plays the regulation's voice and
 * answers the question with zero errors.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.view.BaseQuestionView

/**
 * Type 112: a light interaction on the video: a glowing spot at the question's place (positionX,
 * positionY, width, height, in dp); a tap on it plays its voice and answers the question.
 */
class QLightInteractionView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var videoReadListener: IVideoReadPoemListener? = null

    private val rule: BaseRegulation.RLightInter
        get() = questionRegulation as? BaseRegulation.RLightInter ?: BaseRegulation.RLightInter()

    override fun getLayoutId(): Int = R.layout.q_tap_layout

    override fun getType(): Int = 112

    fun setVideoReadListener(listener: IVideoReadPoemListener?) {
        videoReadListener = listener
    }

    override fun showQuestion() {
        super.showQuestion()
        val density = resources.displayMetrics.density
        val spot = View(context)
        spot.id = R.id.questionTapTarget
        spot.setBackgroundResource(R.drawable.q_light_spot)
        // A width or height of zero or less falls back to DEFAULT_DP; for example, width 0 at
        // density 2.0 gives 120 dp, which is 240 px.
        val width = if (rule.width > 0) rule.width else DEFAULT_DP
        val height = if (rule.height > 0) rule.height else DEFAULT_DP
        val params = FrameLayout.LayoutParams((width * density).toInt(), (height * density).toInt())
        // The margins put the spot's top-left corner positionX and positionY dp from the tap
        // area's top-left, converted and truncated like the size.
        params.leftMargin = (rule.positionX * density).toInt()
        params.topMargin = (rule.positionY * density).toInt()
        findViewById<FrameLayout>(R.id.tapArea).addView(spot, params)
        spot.setOnClickListener {
            // Disabled before answering, so a second tap cannot answer again.
            it.isEnabled = false
            playResourceAudio(rule.voice)
            answered(0)
        }
    }

    companion object {
        private const val DEFAULT_DP = 120
    }
}
