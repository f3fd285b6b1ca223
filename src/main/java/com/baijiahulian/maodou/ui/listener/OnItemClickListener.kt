package com.baijiahulian.maodou.ui.listener

import android.view.View

/**
 * A tap on an adapter's item: the view tapped, its position and the item's data.
 */
interface OnItemClickListener {
    fun onItemClick(clickedView: View, position: Int, any: Any)
}
