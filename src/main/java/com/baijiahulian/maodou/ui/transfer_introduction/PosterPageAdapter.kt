/*
 * Adapter for a RecyclerView of poster pages, where each page is a scaled poster image with text,
 * a time and a QR code. Binding first sizes the poster and QR views from the screen height, then
 * fills in the text, loads the image with Glide and draws the QR code. When needLoop is set, the
 * item count becomes effectively endless and positions wrap onto the data. mContext is captured in
 * onCreateViewHolder, and the sizing and QR steps depend on it.
 */
package com.baijiahulian.maodou.ui.transfer_introduction

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.transfer_introduction.bean.PosterBean
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import com.google.zxing.util.QrCodeGenerator

import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class PosterPageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "PosterPageAdapter"
    }

    private var mContext: Context? = null

    /**
     * Holds the adapter's own copy of the data, which setData replaces.
     */
    private var dataSource: MutableList<PosterBean> = mutableListOf()

    /**
     * Turns on the looping mode used by getItemCount and onBindViewHolder.
     */
    var needLoop = false

    /**
     * Holds the poster width from the most recent bind, and stays 0 until a bind has run.
     */
    var realWidth = 0

    /**
     * Replaces the contents without notifying the adapter, so callers must trigger the refresh
     * themselves.
     */
    fun setData(newData: List<PosterBean>) {
        dataSource.clear()
        dataSource.addAll(newData)
    }

    class PosterPageViewHolder(posterView: View) : RecyclerView.ViewHolder(posterView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val posterView = LayoutInflater.from(parent.context).inflate(R.layout.poster_transfer_introduction_new, parent, false)
        return PosterPageViewHolder(posterView)
    }

    private fun calHeightAndWidth(holder: RecyclerView.ViewHolder) {
        val (widthPixels, heightPixels) = ScreenUtils.getScreenSize(mContext)
        XLog.e(TAG, "widthPixels:$widthPixels  heightPixels:$heightPixels")
        // Poster height is the screen height minus 267dp, and the width keeps a fixed ratio to it.
        // For example, if 267dp is 600 px on an 1800 px tall screen, the height is 1200 and the
        // width is int(1200 × 0.561674) = 674.
        val realHeightTemp = heightPixels - AutoSizeUtils.dp2px(mContext, 267.0f)
        val realWidthTemp = (realHeightTemp * 0.561674F).toInt()
        // 更新poster大小
        val contentImageViewParams = holder.itemView.findViewById<RoundedImageView>(R.id.contentImageView).layoutParams
        contentImageViewParams.height = realHeightTemp
        contentImageViewParams.width = realWidthTemp
        XLog.e(TAG, "height:$realHeightTemp width:$realWidthTemp")
        holder.itemView.findViewById<RoundedImageView>(R.id.contentImageView).layoutParams = contentImageViewParams

        val constraintLayoutParams = holder.itemView.findViewById<ConstraintLayout>(R.id.contentConstraintLayout).layoutParams
        constraintLayoutParams.height = realHeightTemp
        constraintLayoutParams.width = realWidthTemp
        holder.itemView.findViewById<ConstraintLayout>(R.id.contentConstraintLayout).layoutParams = constraintLayoutParams
        realWidth = realWidthTemp

        // 更新二维码大小, scaled against a 255 wide poster
        val scanImgBorderParams = holder.itemView.findViewById<FrameLayout>(R.id.scanImgBorder).layoutParams
        // The QR border and image scale by the poster width over 255. For example, a width of 674
        // gives a ratio of about 2.643, so the border is 145 px and the image is 137 px.
        val tempRadio = realWidthTemp / 255.0F
        val realboardWidth = (55.0F * tempRadio).toInt()
        scanImgBorderParams.height = realboardWidth
        scanImgBorderParams.width = realboardWidth
        holder.itemView.findViewById<FrameLayout>(R.id.scanImgBorder).layoutParams = scanImgBorderParams

        val scanImgParams = holder.itemView.findViewById<ImageView>(R.id.scanImg).layoutParams
        val widthTemp = (52.0F * tempRadio).toInt()
        scanImgParams.height = widthTemp
        scanImgParams.width = widthTemp
        holder.itemView.findViewById<ImageView>(R.id.scanImg).layoutParams = scanImgParams
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val realPosition = if (needLoop) {
            // Wraps the position onto the data, so position 7 with three items shows item 1. This
            // needs a non-empty list, because a modulo by zero throws.
            position % dataSource.size
        } else {
            position
        }
        // Sizing runs again on every bind, so recycled views pick up the current screen size.
        calHeightAndWidth(holder)

        holder.itemView.findViewById<FontTextView>(R.id.findText).text = dataSource[realPosition].text
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = dataSource[realPosition].time

        Glide.with(holder.itemView).load(dataSource[realPosition].imageUrl).into(holder.itemView.findViewById<RoundedImageView>(R.id.contentImageView))
        if (dataSource[realPosition].scanText.isNotEmpty()) {
            // The QR code is built from scanText with "&sId=2" appended, at 60dp square, and only
            // when scanText is non-empty.
            val bitmap = QrCodeGenerator.getQrCodeImage(dataSource[realPosition].scanText + "&sId=2", AutoSizeUtils.dp2px(mContext, 60.0F), AutoSizeUtils.dp2px(mContext, 60.0F))
            holder.itemView.findViewById<ImageView>(R.id.scanImg).setImageBitmap(bitmap)
        } else {
            XLog.e("PosterPageAdapter", "scanText 为空")
        }
    }

    override fun getItemCount(): Int {
        return if (needLoop) {
            // Reports Int.MAX_VALUE items so that scrolling in looping mode practically never
            // reaches the end.
            Int.MAX_VALUE
        } else {
            dataSource.size
        }
    }
}
