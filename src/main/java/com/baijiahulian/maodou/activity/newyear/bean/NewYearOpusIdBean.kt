package com.baijiahulian.maodou.activity.newyear.bean

/**
 * The work id the server gives the child's New Year video of an activity (v1/activity/videoId).
 */
data class NewYearOpusIdBean(val opusId: Int = 0)
