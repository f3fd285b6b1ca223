/*
 * Base RecyclerView holder for answer options, which subclasses extend to bind a word or image.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File

open class BaseAnswerItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {}

    /**
     * Does nothing here, so subclasses can call it first and then bind their own views.
     */
    open fun refresh(word: String?, path: File?) {

    }
}
