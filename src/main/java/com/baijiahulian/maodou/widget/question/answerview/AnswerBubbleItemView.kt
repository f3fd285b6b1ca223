package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.commonview.R
import com.bumptech.glide.Glide
import java.io.File

class AnswerBubbleItemView(itemView: View) : BaseAnswerItemView(itemView) {

    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        // Loads only an existing file; otherwise the recycled holder's image view keeps whatever
        // an earlier binding put there.
        if (path?.exists() == true) {
            Glide.with(itemView.context)
                    .load(path)
                    .into(itemView.findViewById<RoundedImageView>(R.id.bubbleImage))
        }
    }
}
