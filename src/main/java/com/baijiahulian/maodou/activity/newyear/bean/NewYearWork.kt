package com.baijiahulian.maodou.activity.newyear.bean

/**
 * One New Year video of the child: its work id, the uploaded video and cover, and when it was made.
 */
data class NewYearWork(
    val opusId: Int = 0,
    val videoUrl: String = "",
    val coverUrl: String = "",
    val createTime: String = ""
)
