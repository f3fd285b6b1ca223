package com.ixtavan.maodou.extern_course.question.callbacks

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * This publicly exposes the interface for the click handler pattern for RecyclerView items.
 */
interface OnItemClickListener {
    /**
     * The data argument is typed Any, so implementations must cast it themselves.
     */
    fun onItemClick(clickedView : View, viewHolder: RecyclerView.ViewHolder, position: Int, data: Any)
}
