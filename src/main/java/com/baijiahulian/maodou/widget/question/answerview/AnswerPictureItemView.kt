/*
 * Holds a picture answer option: each refresh loads the given image file into the rounded
 * pictureImage view with Glide and ignores the word.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.commonview.R
import com.bumptech.glide.Glide
import java.io.File

class AnswerPictureItemView(itemView: View) : BaseAnswerItemView(itemView) {

    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        Glide.with(itemView.context)
                .load(path)
                .into(itemView.findViewById<RoundedImageView>(R.id.pictureImage))
    }
}
