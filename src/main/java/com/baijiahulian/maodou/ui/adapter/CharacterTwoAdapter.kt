/*
 * Shows each character of a CharArray as its own RecyclerView item, sized large for up to two
 * characters and smaller for more. setData swaps the array, recomputes the size flag and refreshes
 * every item. onBindViewHolder reads both to style and fill each item, and forwards clicks to the
 * listener set by setOnItemClickListener.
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
import kotlinx.android.synthetic.main.character_two_item.view.*

class CharacterTwoAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var mContext: Context? = null
    private var mCharacterOneView: View? = null
    private var isSmallFontSize = false
    private var mStrList = charArrayOf()//默认为空数组

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        mCharacterOneView = LayoutInflater.from(parent.context).inflate(R.layout.character_two_item, parent, false)
        return TwoViewHolder(mCharacterOneView!!)
    }

    override fun getItemCount(): Int = mStrList.size

    fun setData(content: CharArray) {
        // more than two characters use the smaller font size
        isSmallFontSize = content.size > 2
        mStrList = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isSmallFontSize)
            // The size is set on every bind because views are recycled; e.g. "ABC" (size 3) gives
            // 78dp for every item, "AB" gives 98dp.
            holder.itemView.characterTwoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 78f)
        else
            holder.itemView.characterTwoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 98f)
        holder.itemView.characterTwoText.text = mStrList[position].toString()
        holder.itemView.characterTwoText.setOnClickListenerWithoutEffect {
            // The position is captured at bind time, so the click passes the text view, that
            // position and its character, and does nothing without a listener.
            onItemClickListener?.onItemClick(holder.itemView.characterTwoText, position, mStrList[position].toString())
        }

    }

    class TwoViewHolder(v: View) : RecyclerView.ViewHolder(v)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

}
