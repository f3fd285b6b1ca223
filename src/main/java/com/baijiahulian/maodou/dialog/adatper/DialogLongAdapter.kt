/*
 * Holds a list of image URLs and makes one ImageView per URL, filled by Glide. setDatas replaces
 * the whole list and redraws it, and taps go to the one listener with the holder's current
 * position.
 */
package com.baijiahulian.maodou.dialog.adatper

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * The pieces of the route dialog's long image, side by side: one image a URL, each tap reported
 * with its position.
 */
class DialogLongAdapter : RecyclerView.Adapter<DialogLongAdapter.ImageHolder>() {

    private val datas = ArrayList<String>()
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show until
     * setDatas is called again.
     */
    fun setDatas(list: List<String>) {
        datas.clear()
        datas.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context).apply {
            // A WRAP_CONTENT width with a MATCH_PARENT height and adjustViewBounds lets each piece
            // fill the strip's height while keeping its aspect ratio.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        return ImageHolder(imageView)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val imageView = holder.itemView as ImageView
        Glide.with(imageView).load(datas[position]).into(imageView)
        // Holders are reused, so the listener is set again on each bind. The position is read when
        // tapped, not when bound, so it follows items that moved.
        imageView.setOnClickListener {
            onItemClickListener?.onItemClick(it, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = datas.size

    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClick(clickedView: View, position: Int)
    }
}
