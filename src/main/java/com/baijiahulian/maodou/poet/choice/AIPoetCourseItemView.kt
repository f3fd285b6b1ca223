/*
 * Builds one course card for the poet course picker, made of a cover image, a frame image and a
 * poem name. The card is sized and laid out for phone or pad when it is constructed. bindData
 * fills the card from an AIPoetCourseItemData and swaps the frame artwork to show whether it is
 * selected, so it can be called again when the card is reused.
 */
package com.baijiahulian.maodou.poet.choice

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aliyun.svideo.common.utils.DensityUtils
import com.aliyun.svideo.common.utils.ScreenUtils
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseItemData
import com.bumptech.glide.Glide

class AIPoetCourseItemView(context: Context) : FrameLayout(context) {
    private val coursePic: AppCompatImageView
    private val coursePicFrame: AppCompatImageView
    private var poemName: AppCompatTextView

    init {
        var itemWidth = dimenPx(R.dimen.my_dp_112)
        var itemHeight = dimenPx(R.dimen.my_dp_138)
        var layoutId = R.layout.item_ai_poet_course_view
        val isPad = DeviceUtils.isPad(context)
        if (isPad) {
            // On pads the card width follows the screen width: a 1200 px screen gives 1200 * 0.163
            // = 195.6, truncated to 195 px, and a height of 195 * 1.23 = 239.85, truncated to 239
            // px.
            itemWidth = (ScreenUtils.getWidth(context) * 0.163f).toInt()
            itemHeight = (itemWidth * 1.23f).toInt()
            layoutId = R.layout.item_ai_poet_course_view_pad
        }
        LayoutInflater.from(context).inflate(layoutId, this)
        val layoutParams =
            LayoutParams(itemWidth, itemHeight)
        setLayoutParams(layoutParams)
        coursePic = findViewById(R.id.course_pic)
        coursePicFrame = findViewById(R.id.course_frame)
        poemName = findViewById(R.id.poem_name)
        if (isPad){
            // On pads the text size is 70 percent of the card width divided by six, converted from
            // px to dp and applied as sp. A 195 px card gives 22.75 px before the conversion.
            poemName.setTextSize(DensityUtils.px2dip(context, itemWidth * 0.7f / 6) * 1f)
        }

    }

    fun bindData(itemData: AIPoetCourseItemData, selected: Boolean) {
        poemName.text = itemData.poemName
        if (selected) {
            Glide.with(context).load(R.mipmap.frame_ai_poet_course_selected_item)
                .into(coursePicFrame)
        } else {
            Glide.with(context).load(R.mipmap.frame_ai_poet_course_item)
                .into(coursePicFrame)
        }
        Glide.with(context).load(itemData.coursePicUrl).into(coursePic)
    }

}
