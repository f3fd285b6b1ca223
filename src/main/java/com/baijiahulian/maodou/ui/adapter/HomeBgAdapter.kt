package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * The home map's background layer: eight scenery pieces side by side, which the home scrolls along
 * with the map. Type 1 is the course map's scenery, 2 the camp's.
 */
open class HomeBgAdapter(private val context: Context, private val type: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open val pieces: IntArray
        get() = if (type == 2) intArrayOf(0xFFFFE0B2.toInt(), 0xFFFFCC80.toInt())
        else intArrayOf(0xFFC8E6C9.toInt(), 0xFFA5D6A7.toInt())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ImageView(context)
        view.layoutParams = ViewGroup.LayoutParams(context.resources.displayMetrics.widthPixels / 2, ViewGroup.LayoutParams.MATCH_PARENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val colors = pieces
        (holder.itemView as ImageView).setBackgroundColor(colors[position % colors.size])
    }

    override fun getItemCount(): Int = 8
}
