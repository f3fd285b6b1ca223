package com.baijiahulian.maodou.activity.newyear.bean

/**
 * The child's New Year videos (v1/activity/videoList).
 */
data class NewYearWorkList(val list: List<NewYearWork> = emptyList())
