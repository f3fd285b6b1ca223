/*
 * Shows a list of memory levels as rows of text over an image, and highlights the row whose level
 * equals the level passed to setData. setData replaces the whole list and the current level
 * together, then redraws every row. onBindViewHolder reads both values to pick each row's colour,
 * typeface and image. A tap on a row's image reaches itemClickListener only for rows that are not
 * the current level, and passes the row view, its position and its MemoryLevel.
 */
package com.baijiahulian.maodou.review_consolidate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.review_class.MemoryLevel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.maodou.widget.display.freeYuanti
import com.baijiahulian.maodou.widget.display.hyZhengYuan

class ReviewLevelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

    }

    /**
     * The adapter's own list; setData clears and refills it, so changes made later to the caller's
     * list are not shown until setData is called again.
     */
    private val dataSource = mutableListOf<MemoryLevel>()

    /**
     * Receives taps on rows that are not the current level; while it is null, those taps are only
     * logged.
     */
    var itemClickListener: ItemClickListener? = null

    /**
     * Level to highlight, compared by equality with each row's level when binding and again when a
     * tap happens; it is 0 until setData first runs.
     */
    private var curCourseLevel: Int? = 0

    /**
     * Swaps list and level in one step before notifyDataSetChanged rebinds all rows, so changing
     * only the level still needs the list passed in again.
     */
    fun setData(curCourseLevel: Int?, newDataSource: MutableList<MemoryLevel>) {
        this.dataSource.clear()
        this.dataSource.addAll(newDataSource)
        this.curCourseLevel = curCourseLevel
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_review_consolidate_add_level_level_item,
                parent,
                false
            )
        )
    }

    /**
     * Both branches set colour, typeface and image because row views are reused, and a recycled
     * row would otherwise keep the look of the level it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val level = dataSource[position]
        holder.itemView.findViewById<FontTextView>(R.id.reviewLevelText).text = level.name

        //当前级别高亮显示
        if (level.level == curCourseLevel) {
            holder.itemView.findViewById<FontTextView>(R.id.reviewLevelText)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_FFFEFE))
            holder.itemView.findViewById<FontTextView>(R.id.reviewLevelText).typeface =
                hyZhengYuan
            holder.itemView.findViewById<ImageView>(R.id.reviewLevelImageView)
                .setImageResource(R.drawable.review_consolidate_level_yes)

        } else {
            holder.itemView.findViewById<FontTextView>(R.id.reviewLevelText)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_C4763E))
            holder.itemView.findViewById<FontTextView>(R.id.reviewLevelText).typeface =
                freeYuanti
            holder.itemView.findViewById<ImageView>(R.id.reviewLevelImageView)
                .setImageResource(R.drawable.review_consolidate_level_no)
        }

        // The lambda keeps this bind's level and position but reads curCourseLevel at tap time, so
        // a row bound before the level changed is judged by the new level.
        holder.itemView.findViewById<ImageView>(R.id.reviewLevelImageView)
            .setOnClickListener {
                //当前等级不允许点击
                if (level.level == curCourseLevel) {
                    XLog.debug("ReviewLevelAdapter", "点击当前级别")
                } else {
                    XLog.debug("ReviewLevelAdapter", "点击不是当前级别")
                    itemClickListener?.onItemClick(
                        holder.itemView,
                        position,
                        level
                    )
                }
            }
    }

    /**
     * Follows the adapter's own list, so it is 0 until setData is first called.
     */
    override fun getItemCount(): Int {
        return dataSource.size
    }

    class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView)

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int, bean: MemoryLevel)
    }
}
