/*
 * Shows LevelItem cards in a RecyclerView, each with a background bitmap loaded through Glide, a
 * name, a content text and a selection icon. setData fills the backing list, and onBindViewHolder
 * reads from it by position. A click first calls the registered listener, then marks only that
 * item as selected and rebinds every row. The selected card animates to full size and the others
 * shrink to 0.86. Each holder keeps its Glide target so that a recycled row cancels its earlier
 * load before starting a new one.
 */
package com.baijiahulian.maodou.level.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.level.ui.LevelItem
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class LevelAdapter(private val context: Context) : RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

    companion object {
        const val TAG = "LevelAdapter"
    }

    private var clickListener: OnItemClickListener? = null

    /**
     * The adapter owns this list; setData copies into it and clicks change the isSelected flags of
     * its items.
     */
    private val levelItems = mutableListOf<LevelItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_level_layout, parent, false)
        return LevelViewHolder(inflate)
    }

    override fun getItemCount() = levelItems.size

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        XLog.d(TAG, "onBindViewHolder")

        // Out-of-range positions leave the row unbound.
        if (position >= levelItems.size) {
            return
        }

        // The click uses the position captured at bind time; the full refresh below rebinds every
        // row, which installs new listeners.
        holder.itemView.setOnClickListener {
            clickListener?.let {
                it.onClick(levelItems[position], position, holder.itemView)
            }
            // Mark only the clicked item as selected and refresh the list
            levelItems.mapIndexed { index, levelItem ->
                levelItem.isSelected = index == position

                XLog.d(TAG, "click position : $position  $levelItems")
                levelItem
            }.run {
                levelItems.clear()
                levelItems.addAll(this)
                notifyDataSetChanged()
            }
        }

        // Clearing the old target stops a late bitmap for a previous item from landing on this
        // reused view.
        holder.bitmapTarget?.let { Glide.with(context).clear(it) }
        holder.bitmapTarget = Glide.with(context).asBitmap().load(levelItems[position].imageUrl).into(BitmapTarget(holder))

        holder.itemView.findViewById<FontTextView>(R.id.levelName).text = levelItems[position].name
        holder.itemView.findViewById<FontTextView>(R.id.levelContent).text = levelItems[position].content
        holder.itemView.findViewById<ImageView>(R.id.levelSelectIcon).visibility = if (levelItems[position].isSelected) View.VISIBLE else View.GONE
        // For example, the selected card scales to 1f over 150 ms, while every other card scales
        // to 0.86f.
        if (levelItems[position].isSelected) {
            holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        } else {
            holder.itemView.animate().scaleX(0.86f).scaleY(0.86f).setDuration(150).start()
        }
    }

    /**
     * This does not call notifyDataSetChanged itself.
     */
    fun setData(items: List<LevelItem>) {
        this.levelItems.clear()
        this.levelItems.addAll(items)
    }

    fun setClickListener(listener: OnItemClickListener) {
        this.clickListener = listener
    }

    inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bitmapTarget: BitmapTarget? = null

    }

    /**
     * Puts the decoded bitmap into the holder's levelBgImg view once Glide delivers it.
     */
    class BitmapTarget(private val holder: LevelViewHolder) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            holder.itemView.findViewById<ImageView>(R.id.levelBgImg).setImageBitmap(resource)
        }
    }

    interface OnItemClickListener {
        fun onClick(level: LevelItem, position: Int, view: View)
    }

}
