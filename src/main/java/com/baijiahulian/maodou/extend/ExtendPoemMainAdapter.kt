package com.baijiahulian.maodou.extend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/** The lines of an extension course's poem, one a row. */
class ExtendPoemMainAdapter(private val context: Context) : RecyclerView.Adapter<ExtendPoemMainAdapter.PoemLineHolder>() {

    private val lines = mutableListOf<String>()

    class PoemLineHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** Shows these lines in place of the ones before. */
    fun replaceAll(data: List<String>) {
        lines.clear()
        lines.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoemLineHolder =
        PoemLineHolder(LayoutInflater.from(context).inflate(R.layout.item_picture_poem_line, parent, false))

    override fun onBindViewHolder(holder: PoemLineHolder, position: Int) {
        holder.itemView.findViewById<FontTextView>(R.id.poemLineTextView).text = lines[position]
    }

    override fun getItemCount(): Int = lines.size
}
