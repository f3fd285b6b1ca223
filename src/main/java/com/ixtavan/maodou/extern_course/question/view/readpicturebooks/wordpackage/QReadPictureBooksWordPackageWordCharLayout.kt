/*
 * A horizontal row that fills up to four child slots, each with one character of a word and the
 * matching piece of its phonetic symbols split on "|". Slots with no matching pair are hidden.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.wordpackage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.word.QReadPictureBooksWordAccumulationCharView

class QReadPictureBooksWordPackageWordCharLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    init {
        orientation = HORIZONTAL
    }

    fun bindData(word: Word) {
        val soundText = word.phoneticSymbols.split("|")
        // For example, text "ab" with phoneticSymbols "x|y|z" shows slots 0 and 1 and hides 2 and
        // 3; a child that is not a QReadPictureBooksWordAccumulationCharView is still shown but
        // not filled, and a missing child is skipped.
        for (i in 0..3) {
            if (soundText.size > i && word.text.length > i) {
                val char = getChildAt(i) as? QReadPictureBooksWordAccumulationCharView
                char?.let {
                    it.soundText.text = soundText[i]
                    it.text.text = word.text[i].toString()
                }
                getChildAt(i)?.visibility = View.VISIBLE

            } else {
                getChildAt(i)?.visibility = View.GONE
            }
        }
    }
}
