/*
 * Shows the current line of text, with chosen characters coloured, in one TextView. When new
 * content arrives, it moves the previous styled line into a second TextView with a slide, shrink
 * and fade animation. Call inputContent first and then updateData: inputContent shifts the stored
 * strings and animates the cached span text, and updateData builds the new styled text into
 * currentSB. That cache is what the next inputContent shows as the previous line. resetContent
 * hides the previous view and turns the animation off for good.
 */
package com.ixtavan.maodou.extern_course.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.binding.ExternViewPoemReadBinding
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 这个控件显示上一段内容，并由当前这段内容替换上一段内容
 *
 */
class PoemReadView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private var previousContent = ""
    private var currentContent = ""
    // Last styled text given to currentTextView; inputContent reuses it so the previous line keeps
    // its coloured characters.
    private var currentSB = SpannableStringBuilder()
    /**
     * 此模式下不需要做动画
     */
    var justOnlyOneWords = false

    private val binding = ExternViewPoemReadBinding.inflate(LayoutInflater.from(context), this, true)
    private var markWordColorId = R.color.theme_color_sub_yellow

    fun inputContent(content: String) {
        previousContent = currentContent
        currentContent = content
        // Skipped on the first call, when there is no earlier content, and whenever
        // justOnlyOneWords is set.
        if (!TextUtils.isEmpty(previousContent) && !justOnlyOneWords) {
            binding.previousTextView.text = currentSB
            // Stays blank until updateData shows the new content.
            binding.currentTextView.text = ""
            moveAnim(binding.previousTextView)
        }
    }

    @Synchronized
    fun updateData(indexList: List<Int>?) {
        // A null list or empty content shows plain text, and the cache is reset to match it.
        if (indexList != null && !TextUtils.isEmpty(currentContent)) {
            currentSB = changeUiByData(currentContent, indexList)
            binding.currentTextView.text = currentSB
        } else {
            binding.currentTextView.text = currentContent
            currentSB = SpannableStringBuilder(currentContent)
        }
    }

    private fun moveAnim(textView: TextView) {
        // Starts half the previous text's width to the right, so 200 px of text slides in from 100
        // px.
        val oa1 = ObjectAnimator.ofFloat(textView, "translationX",
                textView.paint.measureText(previousContent) / 2, 0f)
        oa1.interpolator = DecelerateInterpolator()
        oa1.duration = 250
        val os1 = ObjectAnimator.ofFloat(textView, "scaleX", 1.5f, 1f)
        os1.interpolator = DecelerateInterpolator()
        os1.duration = 250
        val os2 = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.6f)
        os2.interpolator = DecelerateInterpolator()
        os2.duration = 250
        val animSet = AnimatorSet()
        animSet.playTogether(oa1, os1, os2)
        animSet.start()
    }

    private fun changeUiByData(text: String, indexList: List<Int>?): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        if (indexList != null) {
            for (position in indexList) {
                // Indices at or past the end are skipped instead of failing.
                if (position >= text.length) continue
                // A single character, so each span covers one position; "春眠不觉晓" with [0, 2]
                // colours 春 and 不.
                val content = builder[position].toString()
                val color = ForegroundColorSpan(ContextCompat.getColor(context, markWordColorId))
                builder.setSpan(color, position, position + content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }

    // Takes a colour resource id; it applies only to later updateData calls.
    fun setMarkWordColor(colorId: Int) {
        markWordColorId = colorId
    }

    fun setTypeface(typeface: Typeface) {
        binding.currentTextView.typeface = typeface
        binding.previousTextView.typeface = typeface
    }

    /**
     * 只保留当前的文字
     */
    fun resetContent() {
        justOnlyOneWords = true
        binding.previousTextView.visibility = GONE
        VdsAgent.onSetViewVisibility(binding.previousTextView, GONE)
        try {
            // Any exception here, such as the root having no layout params yet, is printed and
            // ignored.
            val layoutParams = binding.readPoemRootView.layoutParams
            layoutParams.width = LayoutParams.WRAP_CONTENT
            layoutParams.height = LayoutParams.WRAP_CONTENT
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCurrentText(size: Float) {
        // The float overload of textSize is read as sp units.
        binding.currentTextView.textSize = size
    }

}
