package com.baijiahulian.maodou.ui.interfaces

import android.view.View

/**
 * A tap on a course of the home map: the tapped view, its week, its place in the week and its item.
 */
interface OnMapItemClickListener {
    fun onItemClick(clickedView: View, weekPosition: Int, clickPositionInWeek: Int, any: Any)
}
