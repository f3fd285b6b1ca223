package com.baijiahulian.maodou.data.vo

/**
 * The coupon a study report offers: its amount, and buyState 1 once it is used (no coupon popup).
 */
data class CouponInfo(
    var money: Int = 0,
    var buyState: Int = 0
)
