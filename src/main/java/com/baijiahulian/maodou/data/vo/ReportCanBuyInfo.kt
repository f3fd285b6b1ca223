package com.baijiahulian.maodou.data.vo

/**
 * The buy entries a study report offers.
 */
data class ReportCanBuyInfo(
    var canBuyList: List<ReportCanBuy>? = null
)
