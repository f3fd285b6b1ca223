/*
 * Binds a copied list of theme data to card views, marking the card whose position equals the
 * selected index. A tap reads the holder's position at click time and passes it to the listener.
 */
package com.baijiahulian.maodou.poet.choice

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseItemData

/**
 * A poet's themes as cards; the selected one (or none, -1) wears the selected frame, and a tap
 * tells the listener the card's position.
 */
class AIPoetCourseAdapter(private val context: Context) : RecyclerView.Adapter<AIPoetCourseAdapter.CourseHolder>() {
    private val items = ArrayList<AIPoetCourseItemData>()
    private var selectedIndex = -1
    private var listener: AIPoetCourseItemClickListener? = null

    fun setData(items: List<AIPoetCourseItemData>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Does not notify; the frame moves only when cards are next bound, so callers refresh after
     * changing it.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun setOnItemClickListener(listener: AIPoetCourseItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CourseHolder(AIPoetCourseItemView(context))

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.view.bindData(items[position], position == selectedIndex)
        // The position is read on click, so a moved card reports its current place; it can be
        // NO_POSITION (-1) once the card is removed.
        holder.view.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
    }

    class CourseHolder(val view: AIPoetCourseItemView) : RecyclerView.ViewHolder(view)
}
