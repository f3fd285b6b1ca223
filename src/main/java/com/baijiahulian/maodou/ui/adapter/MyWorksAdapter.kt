/*
 * Shows the grid of works with a Glide cover, a title and a time, plus an edit mode in which taps
 * toggle a work's selection by its id. Pages of works are appended through setData, and an empty
 * page clears both the works and the selection. Leaving edit mode clears the selection as well.
 * Outside edit mode a tap goes to onItemClickListener with the view, the position and the work.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.WorksDetails
import com.baijiahulian.maodou.ui.listener.OnItemClickListener
import com.baijiahulian.maodou.works.WorkEditSelectListener
import com.bumptech.glide.Glide

/**
 * The grid of the user's works: cover, title and date. In edit mode a tap picks or drops a work
 * for deletion; otherwise it opens the work.
 */
class MyWorksAdapter : RecyclerView.Adapter<MyWorksAdapter.WorkHolder>() {

    class WorkHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.workCoverImage)
        val title: TextView = view.findViewById(R.id.workTitleText)
        val time: TextView = view.findViewById(R.id.workTimeText)
        val select: CheckBox = view.findViewById(R.id.workSelectBox)
    }

    private val works = mutableListOf<WorksDetails>()
    /**
     * Holds work ids, not positions, so a selection stays with its work when more pages are
     * appended.
     */
    private val selected = mutableSetOf<Int>()
    private var editMode = false
    private var onItemClickListener: OnItemClickListener? = null
    private var workEditSelectListener: WorkEditSelectListener? = null

    /** Adds a page of works; an empty list clears the grid. */
    fun setData(list: List<WorksDetails>) {
        // Example: pages of 10 and then 5 works give 15 rows, and setData(emptyList()) then leaves
        // 0 rows and no selection.
        if (list.isEmpty()) {
            works.clear()
            selected.clear()
        } else {
            works.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setEditMode(isEdit: Boolean) {
        editMode = isEdit
        if (!isEdit) {
            selected.clear()
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setWorkEditSelectListener(listener: WorkEditSelectListener) {
        workEditSelectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkHolder =
        WorkHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_works, parent, false))

    override fun getItemCount(): Int = works.size

    override fun onBindViewHolder(holder: WorkHolder, position: Int) {
        val work = works[position]
        holder.title.text = work.title
        holder.time.text = work.createTime
        if (work.resource.coverUrl.isNotEmpty()) {
            Glide.with(holder.cover).load(work.resource.coverUrl).into(holder.cover)
        } else {
            // Clearing the view stops a recycled holder from keeping another work's cover.
            Glide.with(holder.cover).clear(holder.cover)
        }
        holder.select.visibility = if (editMode) View.VISIBLE else View.GONE
        // The checkbox state is rebuilt from the selected ids on every bind.
        holder.select.isChecked = selected.contains(work.id)
        holder.itemView.setOnClickListener {
            val at = holder.adapterPosition
            // A holder that is no longer in the adapter has no position, so the tap is ignored.
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            if (editMode) {
                // add() returns true for a new id, so the work becomes selected. For an id already
                // there, add() returns false, remove() then runs and returns true, and the
                // negation gives false, so the work is deselected.
                val isSelected = selected.add(work.id) || !selected.remove(work.id)
                // The checkbox is updated directly, without rebinding the row.
                holder.select.isChecked = isSelected
                workEditSelectListener?.onSelected(at, isSelected, work)
            } else {
                onItemClickListener?.onItemClick(it, at, work)
            }
        }
    }
}
