package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Types 5 and 105: learn a character: it is shown big and its audio plays; a tap on it plays the
 * audio again and answers the question.
 */
class QLearnCharacterView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val rule: BaseRegulation.RLearnWord?
        get() = questionRegulation as? BaseRegulation.RLearnWord

    override fun getLayoutId(): Int = R.layout.q_tap_layout

    override fun getType(): Int = 105

    private fun content(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""

    override fun showQuestion() {
        super.showQuestion()
        val word = rule?.text?.ifEmpty { null } ?: content(QContentType.QTEXT)
        val audio = rule?.audio?.ifEmpty { null } ?: content(QContentType.QAUDIO)
        findViewById<FontTextView>(R.id.stemText).text = ""
        val character = FontTextView(context)
        character.text = word
        character.gravity = Gravity.CENTER
        character.setTextSize(TypedValue.COMPLEX_UNIT_SP, 96f)
        character.id = R.id.questionTapTarget
        findViewById<FrameLayout>(R.id.tapArea).addView(character, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        playResourceAudio(audio)
        character.setOnClickListener {
            it.isEnabled = false
            playResourceAudio(audio)
            answered(0)
        }
    }
}
