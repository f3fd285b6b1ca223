/*
 * Chooses a GridLayoutManager column count from the item count: one column for one item, two for
 * two, and three for any other count, including zero.
 */
package com.baijiahulian.maodou.poet.choice

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

object LayoutManagerFactory {
    fun createLayoutManager(
        context: Context,
        size: Int,
    ): RecyclerView.LayoutManager {
        // 根据size参数决定使用哪个LayoutManager
        return when (size) {
            1 -> GridLayoutManager(context, 1) // 一个item时使用一列布局
            2 -> GridLayoutManager(context, 2) // 两个item时使用两列布局
            else -> GridLayoutManager(context, 3) // 其他情况使用三列布局
        }
    }
}
