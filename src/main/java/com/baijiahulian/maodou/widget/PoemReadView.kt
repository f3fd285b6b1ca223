/*
 * Shows a poem line in two text views: the current line with chosen characters tinted, and the
 * previous line animated in behind it. changeContent moves the current text into the previous
 * slot. A highlightWords or highlightRange call must then follow to paint the new text and rebuild
 * currentSB, which the next changeContent copies into the previous view. highlightRange can show
 * only a slice of the line. collapseLayout switches to single-line mode: it hides the previous
 * view, and later content changes skip the animation.
 */
package com.baijiahulian.maodou.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.baijiahulian.maodou.commonview.R
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.view_poem_read.view.*

class PoemReadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private var previousContent = ""
    private var currentContent = ""
    private var markWordColorId = R.color.color_FFAF38
    // Holds the last styled current text, so the previous view keeps its highlight colours when
    // changeContent reuses it.
    private var currentSB = SpannableStringBuilder()
    var justOnlyOneWords = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_poem_read, this)
    }

    /**
     * 更换内容
     */
    fun changeContent(content: String) {
        previousContent = currentContent
        currentContent = content

        // Skipped on the first call, while previousContent is still empty, and after
        // collapseLayout has set justOnlyOneWords. currentTextView stays blank until the next
        // highlight call fills it.
        if (!TextUtils.isEmpty(previousContent) && !justOnlyOneWords) {
            previousTextView.text = currentSB
            currentTextView.text = ""
            playEnterAnimation(previousTextView)
        }
    }

    /**
     * 点亮一组词汇中的其中一个
     */
    @Synchronized
    fun highlightWords(indexes: List<Int>?) {
        // With null indexes or empty content, shows plain text and resets currentSB, so a later
        // changeContent carries no stale spans.
        if (indexes == null || TextUtils.isEmpty(currentContent)) {
            currentTextView.text = currentContent
            currentSB = SpannableStringBuilder(currentContent)
            return
        }
        currentSB = buildHighlightedText(currentContent, indexes)
        currentTextView.text = currentSB
    }

    /**
     * 点亮一组词汇中的其中一个，只显示 start 到 end 的部分
     */
    @Synchronized
    fun highlightRange(indexes: List<Int>?, start: Int, end: Int) {
        if (indexes == null || TextUtils.isEmpty(currentContent)) {
            currentTextView.text = currentContent
            currentSB = SpannableStringBuilder(currentContent)
            return
        }
        currentSB = buildHighlightedText(currentContent, indexes)
        // When start or end is -1, currentSB is still updated but the view keeps its old text.
        if (start == -1 || end == -1) {
            return
        }
        // end is treated as inclusive: with length 10, start 2 and end 5, endIndex is 6 and
        // characters 2 to 5 show. If end is at or past the length, it is used unchanged as the
        // exclusive bound.
        val endIndex = if (currentSB.length > end) end + 1 else end
        val sk = SpannableStringBuilder(currentSB, start, endIndex)
        currentTextView.text = sk
    }

    fun clearContent() {
        previousContent = ""
        currentContent = ""
        currentSB.clear()
        currentTextView.text = ""
        previousTextView.text = ""
    }

    private fun playEnterAnimation(textView: TextView) {
        // Starts shifted right by half the previous text's measured width, at 1.5x width and full
        // opacity. Over 250 ms it settles in place at normal width and 60% opacity.
        val offsetX = ObjectAnimator.ofFloat(textView, "translationX", textView.paint.measureText(previousContent) / 2, 0f)
        offsetX.interpolator = DecelerateInterpolator()
        offsetX.duration = 250

        val scaleX = ObjectAnimator.ofFloat(textView, "scaleX", 1.5f, 1.0f)
        scaleX.interpolator = DecelerateInterpolator()
        scaleX.duration = 250

        val alpha = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.6f)
        alpha.interpolator = DecelerateInterpolator()
        alpha.duration = 250

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(offsetX, scaleX, alpha)
        animatorSet.start()
    }

    private fun buildHighlightedText(content: String, indexes: List<Int>?): SpannableStringBuilder {
        val sb = SpannableStringBuilder(content)
        if (indexes == null) {
            return sb
        }

        indexes.forEach {
            // Indexes at or past the end are skipped; negative ones are not checked. Each span
            // covers one character, since word is a single Char.
            if (it >= content.length) return@forEach
            val word = sb[it]
            // The colour is resolved here, so setMarkWordColor only affects text built by later
            // highlight calls.
            sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, markWordColorId)), it, it + word.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }

    fun setMarkWordColor(colorId: Int) {
        this.markWordColorId = colorId
    }

    fun setTypeface(typeface: Typeface) {
        currentTextView.typeface = typeface
        previousTextView.typeface = typeface
    }

    fun setPreviousVisible(visible: Boolean) {
        if (visible) {
            previousTextView.visibility = View.VISIBLE
            // Reports the visibility change to VdsAgent next to setting it.
            VdsAgent.onSetViewVisibility(previousTextView, View.VISIBLE)
        } else {
            previousTextView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(previousTextView, View.GONE)
        }
    }

    fun collapseLayout() {
        justOnlyOneWords = true
        previousTextView.visibility = View.GONE
        VdsAgent.onSetViewVisibility(previousTextView, View.GONE)
        // Any exception while changing the root view's layout params is printed and ignored; the
        // flag and the hidden previous view stay in effect.
        try {
            val params = readPoemRootView.layoutParams
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Only the current view changes size; the previous view keeps its own text size.
    fun setCurrentTextStyle(tf: Typeface, size: Float) {
        currentTextView.typeface = tf
        currentTextView.textSize = size
    }

}
