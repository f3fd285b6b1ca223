package com.ixtavan.maodou.extern_course.view.answerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * An option of a choice question: a word, or a picture file. Subclasses show the option and
 * play how it reacts when chosen right or wrong.
 */
abstract class BaseAnswerItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun refresh(word: String?, path: File?) {
    }

    /** As refresh(word, path), with the text size in px. */
    open fun refresh(word: String?, path: File?, tvSize: Int) {
    }

    /** The option was the right one; returns once the reaction has started. */
    open suspend fun playRightAnim(): Boolean {
        return true
    }

    /** The option was a wrong one. */
    open fun playErrorAnim() {
    }
}
