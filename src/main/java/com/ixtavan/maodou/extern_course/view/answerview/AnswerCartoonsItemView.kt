/*
 * Answer option that runs the base refresh, then loads the given file into its cartoon image.
 */
package com.ixtavan.maodou.extern_course.view.answerview

import android.view.View
import android.widget.ImageView
import com.ixtavan.maodou.extern_course.R
import com.bumptech.glide.Glide
import java.io.File

class AnswerCartoonsItemView(itemView: View) : BaseAnswerItemView(itemView){
    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        val ivCartoons = itemView.findViewById<ImageView>(R.id.cartoonsImage)
        // The path goes to Glide without the null or existence check that the bubble item makes.
        Glide.with(itemView.context)
            .load(path)
            .into(ivCartoons)
    }
}
