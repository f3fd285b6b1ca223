/*
 * Shows the grades as text cells, drawing a selected cell with white text on the selected
 * background. The page owns the item list and each item's selected flag. The adapter only reports
 * the tapped position through the listener and draws whatever flags it finds at bind time.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.level.model.vo.Grade

/**
 * The grades of the age page, one cell each; the page marks the chosen one.
 */
class EditAgeAdapter : RecyclerView.Adapter<EditAgeAdapter.AgeViewHolder>() {

    /**
     * selected is mutable so the page can flip it in place and then notify the adapter.
     */
    class AgeItem(val grade: Grade, var selected: Boolean)

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Assigning a new list does not notify the adapter, so the caller must do that.
     */
    var items: List<AgeItem> = emptyList()

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgeViewHolder =
        AgeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_age, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AgeViewHolder, position: Int) {
        val item = items[position]
        val title = holder.itemView.findViewById<TextView>(R.id.address_order_item_history_title)
        title.text = item.grade.title
        title.setTextColor(ContextCompat.getColor(title.context, if (item.selected) R.color.white else R.color.color_222222))
        title.setBackgroundResource(if (item.selected) R.drawable.age_bg_select else R.drawable.age_bg)
        // The position is read at tap time rather than captured at bind time, so it stays right
        // after rows move.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
    }

    class AgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
