/*
 * Shows a word as a row of up to four character slots, each holding one character and its reading.
 * The init block inflates the layout whose children are those slots and pads the row 30dp on each
 * side. bindData hands the word to the base view, then splits the readings on "|" and fills each
 * slot by position, hiding any slot that has no matching reading or character.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.words

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.QReadPictureBooksWordAccumulationBaseWordView
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.word.QReadPictureBooksWordAccumulationCharView
import com.ixtavan.maodou.extern_course.utils.dimenPx

class QReadPictureBooksWordAccumulationWordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : QReadPictureBooksWordAccumulationBaseWordView(context, attrs)  {
    private var mWord: Word? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_read_picture_books_word_accumulation_word,this)
        setPadding(dimenPx(R.dimen.dp_30),0,dimenPx(R.dimen.dp_30),0)
    }

    override fun bindData(data: Word) {
        mWord = data
        if (data != null) {
            super.bindData(data)
            // 读音以 | 分隔，按位置对应词中的每个字
            val sounds = data.sounds.split("|")
            // Slot i is shown only when both a reading and a character exist at i. For example, a
            // two-character text with sounds "a|b|c" shows slots 0 and 1 and hides 2 and 3, so the
            // shorter of the two lists sets how many slots appear.
            for (i in 0  .. 3) {
                if (sounds.size > i && data.text.length > i) {
                    (getChildAt(i) as? QReadPictureBooksWordAccumulationCharView)?.apply {
                        soundText.text = sounds[i]
                        text.text = data.text[i].toString()
                    }
                    // A child that is not a char view is still made visible, but its content is
                    // left as it was.
                    getChildAt(i)?.visibility = View.VISIBLE
                }else {
                    getChildAt(i)?.visibility = View.GONE
                }
            }
            visibility = View.VISIBLE
        }
    }
}
