/*
 * Lays out a CharArray in a RecyclerView as one item per character, sizing the text by how many
 * characters the array holds. setData replaces the array, recomputes the size flag and redraws all
 * items. onBindViewHolder applies that size, shows the character and wires a tap that reports the
 * view, the position and the character text to an optional listener.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import kotlinx.android.synthetic.main.character_poem_item.view.*

class CharacterPoemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mContext: Context? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var mStrList: CharArray = CharArray(0)
    private var isSmallFontSize: Boolean = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.character_poem_item, parent, false)
        return PoemViewHolder(view)
    }

    override fun getItemCount() = mStrList.size

    fun setData(content: CharArray) {
        // Up to six characters use 65sp; seven or more (for example a seven-character poem line)
        // switch to the smaller 55sp.
        isSmallFontSize = content.size > 6
        mStrList = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isSmallFontSize) {
            holder.itemView.characterPoemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55.0f)
        } else {
            holder.itemView.characterPoemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 65.0f)
        }
        holder.itemView.characterPoemText.text = mStrList[position].toString()
        holder.itemView.characterPoemText.setOnClickListenerWithoutEffect {
            // The listener is read when the tap happens, so one set after binding still receives
            // clicks; with none set, a tap does nothing.
            onItemClickListener?.onItemClick(holder.itemView.characterPoemText, position, mStrList[position].toString())
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    class PoemViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
