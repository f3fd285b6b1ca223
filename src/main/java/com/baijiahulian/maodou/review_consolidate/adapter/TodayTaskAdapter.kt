/*
 * Shows today's task cards, each with a poem caption and an image loaded by Glide into a hexagon
 * view. setData replaces the whole list and redraws it. onBindViewHolder splits long poems over
 * two lines and sets the caption's bottom margin to match. A tap on a card's background image
 * reaches itemClickListener only while canClick is true, and canClick is read at tap time.
 */
package com.baijiahulian.maodou.review_consolidate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.review_consolidate.view.HexagonImageView
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide

import me.jessyan.autosize.utils.AutoSizeUtils

class TodayTaskAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While null, taps are dropped even when canClick is true.
     */
    var itemClickListener: ItemClickListener? = null

    private val dataSource = mutableListOf<CardBean>()

    //是否允许点击今日任务
    var canClick = false

    /**
     * Clears the list before adding, so old and new cards are never mixed, then
     * notifyDataSetChanged rebinds every row.
     */
    fun setData(newDataSource: MutableList<CardBean>) {
        this.dataSource.clear()
        this.dataSource.addAll(newDataSource)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_review_consolidate_toady_task_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = dataSource[position]
        // 小于等于8个字
        if (card.poem.length <= 8) {
            holder.itemView.findViewById<FontTextView>(R.id.todayPoemText)?.text = card.poem
            (holder.itemView.findViewById<FontTextView>(R.id.todayPoemText)?.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                AutoSizeUtils.dp2px(holder.itemView.context, 6f)
            // Setting the same params object back on the view makes it lay out again with the
            // changed margin.
            holder.itemView.findViewById<FontTextView>(R.id.todayPoemText).layoutParams =
                (holder.itemView.findViewById<FontTextView>(R.id.todayPoemText).layoutParams as ConstraintLayout.LayoutParams)
        } else {
            // Longer poems break after the seventh character: a 10-character poem becomes 7
            // characters, a newline, then the last 3. The smaller 1dp margin leaves room for the
            // second line.
            holder.itemView.findViewById<FontTextView>(R.id.todayPoemText)?.text =
                card.poem.substring(0, 7)
                    .plus("\n")
                    .plus(card.poem.substring(7, card.poem.length))
            (holder.itemView.findViewById<FontTextView>(R.id.todayPoemText)?.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                AutoSizeUtils.dp2px(holder.itemView.context, 1f)
            // Reassigned so the 1dp margin takes effect, as in the short-poem branch.
            holder.itemView.findViewById<FontTextView>(R.id.todayPoemText).layoutParams =
                (holder.itemView.findViewById<FontTextView>(R.id.todayPoemText).layoutParams as ConstraintLayout.LayoutParams)
        }
        // Loads the card image by URL, and Glide ties the request to this row view.
        Glide.with(holder.itemView).load(card.imageUrl)
            .into(holder.itemView.findViewById<HexagonImageView>(R.id.todayTaskImageView))
        // Because canClick is checked when the tap happens, changing it needs no rebind; the
        // position passed is the one from this bind.
        holder.itemView.findViewById<ImageView>(R.id.todayTaskBgImageView).setOnClickListener {
            if (canClick) {
                itemClickListener?.onItemClick(holder.itemView, position, card)
            } else {
                //当前今日任务不能进行点击
            }
        }
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Gets the tapped row view, its bound position and its CardBean.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int, bean: CardBean)
    }
}
