package com.baijiahulian.maodou.data.vo

/**
 * The content of a route dialog click report.
 */
data class ReportContentModel(
    var popId: Int = 0,
    var route: String = "",
    var entranceMode: String = ""
)
