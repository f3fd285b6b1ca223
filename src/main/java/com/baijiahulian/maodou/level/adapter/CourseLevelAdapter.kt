/*
 * Binds CourseLevel items into level cards in a RecyclerView. A click notifies the listener, marks
 * only the clicked item as selected and rebinds every card. Each bind cancels the holder's pending
 * Glide background load before it starts a new one, so a recycled card does not receive another
 * item's bitmap. Selected cards show the select icon and scale up to 1.15.
 */
package com.baijiahulian.maodou.level.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.isNotFastFastDoubleClick
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.poem_item_course_level_layout.view.*

class CourseLevelAdapter(private val context: Context) :
    RecyclerView.Adapter<CourseLevelAdapter.LevelViewHolder>() {
    // Holds an owned copy of the items; setData replaces its contents, so later changes to the
    // caller's list have no effect here.
    private val levelItems: MutableList<CourseLevel> = mutableListOf()

    private var clickListener: OnItemClickListener? = null

    // Every call does a full refresh with no diffing.
    fun setData(items: List<CourseLevel>) {
        levelItems.clear()
        levelItems.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        return LevelViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.poem_item_course_level_layout, parent, false)
        )
    }

    override fun getItemCount(): Int = levelItems.size

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        XLog.debug("CourseLevelAdapter", "onBindViewHolder")
        // Positions outside the list are skipped without binding anything.
        if (position >= levelItems.size) return
        val item = levelItems[position]
        holder.itemView.setOnClickListener {
            // Repeated taps that come too fast are ignored.
            if (!isNotFastFastDoubleClick(it)) return@setOnClickListener
            // The listener runs before the selection changes, with the position captured at bind
            // time. The full rebind after each click registers the listeners again with current
            // positions.
            clickListener?.onClick(levelItems[position], position, holder.itemView)
            val newList = mutableListOf<CourseLevel>()
            for (i in levelItems.indices) {
                // Exactly one item ends up selected. For example, clicking position 2 of 4 items
                // gives false, false, true, false.
                levelItems[i].isSelected = i == position
                XLog.debug("CourseLevelAdapter", "click position : $position  $levelItems")
                newList.add(levelItems[i])
            }
            levelItems.clear()
            levelItems.addAll(newList)
            notifyDataSetChanged()
        }
        // Clearing the previous target cancels its request, so a late bitmap cannot land in this
        // recycled view.
        holder.bgTarget?.let { Glide.with(context).clear(it) }
        holder.bgTarget = null
        // Blanks the background so the old image does not show while the new one loads, or when
        // the new item has no URL.
        holder.itemView.levelBgImg.setImageDrawable(null)
        if (!TextUtils.isEmpty(item.bgImageUrl)) {
            holder.bgTarget = Glide.with(context).asBitmap().load(item.bgImageUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        holder.itemView.levelBgImg.setImageBitmap(resource)
                    }

                })
        }
        holder.itemView.apply {
            levelName.text = item.name
        }
        // Both content lines are set only when contents has exactly two entries. With any other
        // count they are cleared.
        if (item.contents.size == 2) {
            holder.itemView.contentOne.text = item.contents[0]
            holder.itemView.contentTwo.text = item.contents[1]
        } else {
            holder.itemView.contentOne.text = ""
            holder.itemView.contentTwo.text = ""
        }
        holder.itemView.contentThree.text = item.contentThree

        if (!TextUtils.isEmpty(item.selectIconUrl)) {
            Glide.with(holder.itemView).load(item.selectIconUrl)
                .into(holder.itemView.levelSelectIcon)
        }

        // Visibility depends only on isSelected, whether or not an icon URL was loaded.
        holder.itemView.levelSelectIcon.isVisible = item.isSelected
        if (item.isSelected) {
            // Runs on every bind. A card that stays selected simply animates again to the same
            // 1.15 scale.
            holder.itemView.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150).start()
        } else {
            holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }
    }

    inner class LevelViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Tracks this holder's in-flight background load so the next bind can cancel it.
         */
        var bgTarget: SimpleTarget<Bitmap>? = null
    }


    interface OnItemClickListener {
        fun onClick(level: CourseLevel, position: Int, view: View)
    }

    companion object {
        const val TAG = "CourseLevelAdapter"
    }
}
