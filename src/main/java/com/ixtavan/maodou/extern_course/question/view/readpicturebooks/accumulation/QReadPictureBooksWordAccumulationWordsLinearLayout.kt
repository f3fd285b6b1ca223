/*
 * Shows existing child views as fill-in targets, binding list item i to child i by position and
 * setting children past the list's end to GONE; bindChars fills character slots and bindWords
 * fills word slots.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.word.QReadPictureBooksWordAccumulationCharView
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.words.QReadPictureBooksWordAccumulationWordView

/**
 * 词库填词，未填入的填字目标board
 */
class QReadPictureBooksWordAccumulationWordsLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    //viewGroup边界padding，不容易被clip裁剪
    init {
        // Turning off clipping lets children draw beyond this layout's bounds and padding, for
        // example while they are scaled up.
        clipToPadding = false
        clipChildren = false
    }

    /**
     * 根据字数多少来显示target view
     */
    fun bindChars(words: List<ChineseCharacter>) {
        // Every child is hidden first. Then each index below words.size whose child is a char view
        // is shown and bound, so 4 children with 2 chars leaves children 2 and 3 GONE.
        repeat(childCount) {
            getChildAt(it)?.let { child ->
                child.visibility = View.GONE
            }

            //字的数量超过
            if (words.size > it) {
                val child = getChildAt(it) as? QReadPictureBooksWordAccumulationCharView
                child?.let { targetView ->
                    targetView.visibility = View.VISIBLE
                    targetView.bindData(words[it])
                }
            }
        }
    }

    fun bindWords(words: List<Word>) {
        repeat(childCount) {
            // Children within range keep their current visibility, and only those past the list
            // are hidden.
            if (words.size > it) {
                val child = getChildAt(it) as? QReadPictureBooksWordAccumulationWordView
                child?.let { view ->
                    view.bindData(words[it])
                }
            } else {
                getChildAt(it).visibility = View.GONE
            }
        }
    }
}
