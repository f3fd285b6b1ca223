package com.baijiahulian.maodou.course.question

import android.view.View

/**
 * Both positions are adapter indices; equal values mean the correct item was picked.
 */
interface OnItemClickListener {
    /**
     * @param view                   收到点击的View
     * @param rightPosition          正确答案在adapter中的位置
     * @param clickPosition          用户点击位置
     */
    fun onItemClick(view: View, rightPosition: Int, clickPosition: Int)
}
