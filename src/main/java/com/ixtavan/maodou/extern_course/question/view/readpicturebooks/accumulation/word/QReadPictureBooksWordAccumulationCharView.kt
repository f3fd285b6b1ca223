/*
 * Shows one ChineseCharacter inside the word accumulation view, inflating a layout with a sound
 * line and a text line. bindData copies the character's sound and text into the two text views and
 * makes the view visible.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.word

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.QReadPictureBooksWordAccumulationBaseWordView
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 练读绘本-词汇积累 : 汉字View
 */
internal class QReadPictureBooksWordAccumulationCharView : QReadPictureBooksWordAccumulationBaseWordView {
    /**
     * Delegates with no attributes, so inflation always runs in the two-argument constructor.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(
            R.layout.layout_question_read_picture_books_word_accumulation_char,
            this
        )
        // Both views are looked up right after inflation, because the non-null vals declared below
        // must be assigned in this constructor.
        soundText = findViewById(R.id.sound_text)
        text = findViewById(R.id.text)
    }

    private var chineseCharacter: ChineseCharacter? = null
    val soundText: AppCompatTextView
    val text: AppCompatTextView

    /**
     * Calls the base class first, then keeps the data and fills the two text views.
     */
    override fun bindData(data: ChineseCharacter) {
        super.bindData(data)
        chineseCharacter = data
        data?.let { chineseCharacter ->
            soundText.text = chineseCharacter.sound
            text.text = chineseCharacter.text
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
        }
    }
}
