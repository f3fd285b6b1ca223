package com.baijiahulian.maodou.data.vo

/**
 * One buy entry of a study report (type 1: unlock the formal course): the buy page, the popup's
 * background and its button text.
 */
data class ReportCanBuy(
    var type: Int = 0,
    var buyUrl: String = "",
    var buyBgUrl: String = "",
    var buyBtn: String = ""
)
