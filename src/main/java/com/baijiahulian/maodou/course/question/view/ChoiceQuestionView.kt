package com.baijiahulian.maodou.course.question.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView

/**
 * A question answered by tapping one of its options: the stem (text or picture, with its audio)
 * and the options (words or pictures). A right tap plays the right-answer animation over the
 * option and the question is answered with the wrong taps made before; a wrong tap shakes the
 * option. Without a right option (rightAnswer empty) any tap answers it.
 */
abstract class ChoiceQuestionView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** Wrong taps so far. */
    var errorCount = 0
        protected set

    private var answeredRight = false

    override fun getLayoutId(): Int = R.layout.q_choice_layout

    /** The stem text; empty when the stem is a picture. */
    abstract fun stemText(): String

    /** The stem picture (resource uuid), when there is one. */
    abstract fun stemImage(): String

    abstract fun stemAudio(): String

    abstract fun optionTexts(): List<String>

    abstract fun optionImages(): List<String>

    /** The right option's text or picture; empty when any option is right. */
    abstract fun rightAnswer(): String

    override fun showQuestion() {
        super.showQuestion()
        bindStem()
        bindOptions()
        playResourceAudio(stemAudio())
    }

    protected fun bindStem() {
        val text = findViewById<FontTextView>(R.id.stemText)
        val image = findViewById<ImageView>(R.id.stemImage)
        val picture = resourceFile(stemImage())
        if (picture != null) {
            image.visibility = View.VISIBLE
            image.setImageURI(android.net.Uri.fromFile(picture))
        } else {
            image.visibility = View.GONE
        }
        text.text = stemText()
    }

    protected fun bindOptions() {
        val texts = optionTexts()
        val images = optionImages()
        findViewById<CommonChoiceOptionView>(R.id.optionView).setOptions(texts, images) { index, view ->
            val chosen = if (texts.isNotEmpty()) texts.getOrNull(index) else images.getOrNull(index)
            onOptionClick(index, chosen ?: "", view)
        }
    }

    /** Judges a tap on option index. */
    open fun onOptionClick(index: Int, chosen: String, view: View) {
        if (answeredRight) return
        val right = rightAnswer()
        XLog.debug(TAG, "option $index '$chosen' right '$right'")
        if (right.isEmpty() || chosen == right) {
            answeredRight = true
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            val listener = qListener
            if (listener == null) {
                answered(errorCount)
                return
            }
            listener.selectRightPlayLottie(rect, object : LottiePlayListener {
                override fun onPlayEnd() {
                    answered(errorCount)
                }
            })
        } else {
            errorCount++
            ObjectAnimator.ofFloat(view, "translationX", 0f, 12f, -12f, 0f).setDuration(300).start()
        }
    }

    /** The values of one content key across the options, in option order. */
    protected fun optionValues(key: QContentType): List<String> =
        questionV3.options.flatMap { option -> option.contents.filter { it.key == key.value }.map { it.value } }
            .filter { it.isNotEmpty() }

    protected fun contentValue(key: QContentType): String =
        questionV3.contents.lastOrNull { it.key == key.value }?.value ?: ""

    companion object {
        private const val TAG = "ChoiceQuestionView"
    }
}
