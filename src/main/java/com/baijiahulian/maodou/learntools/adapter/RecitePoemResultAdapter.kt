/*
 * Keeps its own copy of the scores, which only setData refills: it swaps the whole list and
 * redraws every row. Each row shows its PoemScore's builder text as it is.
 */
package com.baijiahulian.maodou.learntools.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.widget.FontTextView

/** The recited lines, in order, each with its wrong characters coloured. */
class RecitePoemResultAdapter : RecyclerView.Adapter<RecitePoemResultAdapter.LineHolder>() {

    private val lines = mutableListOf<PoemScore>()

    class LineHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setData(data: Map<Int, PoemScore>) {
        lines.clear()
        // Sorting by the map's Int key fixes the row order, so keys 3, 1, 2 show as rows 1, 2, 3,
        // and gaps between keys leave no empty rows.
        lines.addAll(data.toSortedMap().values)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineHolder =
        LineHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picture_poem_line, parent, false))

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        holder.itemView.findViewById<FontTextView>(R.id.poemLineTextView).text = lines[position].builder
    }

    override fun getItemCount(): Int = lines.size
}
