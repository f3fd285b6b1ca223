package com.baijiahulian.maodou.data.vo

/**
 * A course's learning report: where it is shown.
 */
data class LearnReport(
    var reportUrl: String = ""
)
