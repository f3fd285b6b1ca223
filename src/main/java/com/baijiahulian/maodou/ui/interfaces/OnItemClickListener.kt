package com.baijiahulian.maodou.ui.interfaces

import android.view.View

/**
 * A tap on a list item: the item's view, its position and its data.
 */
fun interface OnItemClickListener {
    fun onItemClick(view: View, position: Int, data: Any?)
}
