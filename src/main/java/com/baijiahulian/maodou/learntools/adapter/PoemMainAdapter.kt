/*
 * Keeps its own list of poem lines. Each line is bound to a FontTextView inflated from the
 * poem-line layout with the context given at construction. Any update replaces the whole list and
 * redraws every row.
 */
package com.baijiahulian.maodou.learntools.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/** The lines of a picture book's poem, one a row. */
class PoemMainAdapter(private val context: Context) : RecyclerView.Adapter<PoemMainAdapter.PoemLineHolder>() {

    private val lines = mutableListOf<String>()

    class PoemLineHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Clearing and then adding copies the lines, so later changes to the caller's list do not
     * reach the adapter.
     */
    fun setData(data: List<String>) {
        lines.clear()
        lines.addAll(data)
        notifyDataSetChanged()
    }

    /** The same as [setData], under the name the extension course's screen calls. */
    fun replaceAll(data: List<String>) = setData(data)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoemLineHolder =
        PoemLineHolder(LayoutInflater.from(context).inflate(R.layout.item_picture_poem_line, parent, false))

    override fun onBindViewHolder(holder: PoemLineHolder, position: Int) {
        // The text view is looked up on every bind, because the holder keeps no reference to it.
        holder.itemView.findViewById<FontTextView>(R.id.poemLineTextView).text = lines[position]
    }

    override fun getItemCount(): Int = lines.size
}
