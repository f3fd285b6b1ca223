/*
 * Shows numbers with a unit as centred text rows, and -1 as a blank row for padding. Each row is
 * 40dp times rowHeightDp high, converted to pixels through AutoSizeUtils. positionOf and valueAt
 * translate between values and row positions.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * A wheel of numbers with a unit ("2015年"); -1 is an empty row that pads the ends. Each row is
 * rowHeightDp high.
 */
class NumberAdapter(
    private val numbers: List<Int>,
    private val unit: String,
    private val rowHeightDp: Int = 1
) : RecyclerView.Adapter<NumberAdapter.NumberViewHolder>() {

    /**
     * indexOf gives -1 for a value not in the list, and the first row for a value listed twice.
     */
    fun positionOf(value: Int): Int = numbers.indexOf(value)

    fun valueAt(position: Int): Int = numbers[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
        val text = TextView(parent.context)
        text.gravity = Gravity.CENTER
        // Example: rowHeightDp 1 gives 40dp rows, and 2 gives 80dp rows.
        text.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AutoSizeUtils.dp2px(parent.context, 40f * rowHeightDp)
        )
        return NumberViewHolder(text)
    }

    override fun getItemCount(): Int = numbers.size

    override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
        // Example: 2015 with unit "年" shows "2015年", and -1 shows an empty row.
        val value = numbers[position]
        (holder.itemView as TextView).text = if (value == -1) "" else "$value$unit"
    }

    class NumberViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView)
}
