/*
 * Callback for a tap on a course item, given the tapped item's index.
 */
package com.baijiahulian.maodou.poet.choice

interface AIPoetCourseItemClickListener {
    fun onItemClick(index: Int)
}
