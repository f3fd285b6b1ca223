/*
 * Holds a text answer option: refresh picks a text size from the word's length and then shows the
 * word, ignoring the path.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.util.TypedValue
import android.view.View
import com.baijiahulian.maodou.commonview.R
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.maodou.widget.display.dp2px
import java.io.File

class AnswerWordItemView(itemView: View) : BaseAnswerItemView(itemView) {

    companion object {}

    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        // Shorter words get a larger text size
        when (word?.length) {
            1 -> itemView.findViewById<FontTextView>(R.id.wordSelectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(75f).toFloat())
            2 -> itemView.findViewById<FontTextView>(R.id.wordSelectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(50f).toFloat())
            else -> itemView.findViewById<FontTextView>(R.id.wordSelectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(32f).toFloat())
        }
        itemView.findViewById<FontTextView>(R.id.wordSelectionText).text = word
    }
}
