/*
 * Callback through which a list reports an item being selected or deselected.
 */
package com.baijiahulian.maodou.works

interface WorkEditSelectListener {
    fun onSelected(position: Int, isSelected: Boolean, any: Any)
}
