/*
 * Answer option that runs the base refresh, then loads the given file into its bubble image with
 * Glide.
 */
package com.ixtavan.maodou.extern_course.view.answerview

import android.view.View
import android.widget.ImageView
import com.ixtavan.maodou.extern_course.R
import com.bumptech.glide.Glide
import java.io.File

class AnswerBubbleItemView(itemView: View) : BaseAnswerItemView(itemView){
    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        path?.let {
            // A null path or a file missing on disk leaves the image view as it was.
            if(it.exists()){
                val ivBubble = itemView.findViewById<ImageView>(R.id.bubbleImage)
                Glide.with(itemView.context).load(it).into(ivBubble)
            }
        }
    }
}
