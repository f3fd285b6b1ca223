/*
 * A card that inflates a tablet or phone layout into the warping parent and keeps its picture,
 * lock and number image views. bindData redraws these views from an AIPoetItemData. Status 2 shows
 * the locked look and any other status shows the normal one. The picture URL is loaded in both
 * cases.
 */
package com.baijiahulian.maodou.poet.poets.viewpager

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.ixtavan.ei.common.utils.DeviceUtils
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.poet.AIPoetConstants
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData
import com.baijiahulian.maodou.poet.poets.view.AiPoetRotationFrameLayout
import com.bumptech.glide.Glide

class AiPoetItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AiPoetRotationFrameLayout(context, attrs) {
    private val pic: AppCompatImageView
    private val picLock: AppCompatImageView
    private val num: AppCompatImageView

    init {
        if (DeviceUtils.isPad(context)) {
            LayoutInflater.from(context).inflate(R.layout.item_ai_poet_view_pad, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_ai_poet_view, this)
        }
        setClipChildren(false)
        setClipToPadding(false)
        // The card fills its parent in both directions.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        pic = findViewById(R.id.ai_poet_pic)
        picLock = findViewById(R.id.ai_poet_pic_lock)
        num = findViewById(R.id.ai_poet_num)
    }

    fun bindData(aiPoetItemData: AIPoetItemData) {
        // Status 2 shows the lock overlay and the locked number image, and paints 0x99-alpha white
        // over the picture's opaque pixels to pale it.
        if (aiPoetItemData.status == 2) {
            picLock.visibility = View.VISIBLE
            Glide.with(context).load(AIPoetConstants.getNumLockRes(aiPoetItemData.index)).into(num)
            pic.setColorFilter(Color.parseColor("#99FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            Glide.with(context).load(aiPoetItemData.picUrl).into(pic)
        } else {
            // A fully transparent filter removes the pale tint, so a view that was bound as locked
            // earlier draws normally when it is bound again.
            picLock.visibility = View.GONE
            Glide.with(context).load(AIPoetConstants.getNumRes(aiPoetItemData.index)).into(num)
            pic.setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.SRC_ATOP)
            Glide.with(context).load(aiPoetItemData.picUrl).into(pic)
        }
    }
}
