/*
 * Shows a CharArray in a RecyclerView with one item per character, each in its own TextView whose
 * text size depends on how many characters were passed. setData stores the array, sets the
 * font-size flag and refreshes every item. onBindViewHolder reads both the array and that flag, so
 * the two always change together. Taps on a character go to the optional listener with the view,
 * the position and the character as text.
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
import kotlinx.android.synthetic.main.character_one_item.view.*

class CharacterOneAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mContext: Context? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var mCharacterOneView: View? = null
    private var isSmallFontSize: Boolean = false

    private var mStrList: CharArray = CharArray(0)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        mCharacterOneView = LayoutInflater.from(parent.context).inflate(R.layout.character_one_item, parent, false)
        return OneViewHolder(mCharacterOneView!!)
    }

    override fun getItemCount() = mStrList.size

    fun setData(content: CharArray) {
        // A single character gets the larger 98sp size; two or more (for example a four-character
        // array) drop to 68sp.
        isSmallFontSize = content.size > 1
        mStrList = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isSmallFontSize) {
            holder.itemView.characterOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 68.0f)
        } else {
            holder.itemView.characterOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 98.0f)
        }

        // Each position maps to exactly one Char, turned into a one-character String for display
        // and for the click callback.
        holder.itemView.characterOneText.text = mStrList[position].toString()
        holder.itemView.characterOneText.setOnClickListenerWithoutEffect {
            onItemClickListener?.onItemClick(holder.itemView.characterOneText, position, mStrList[position].toString())
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    class OneViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
