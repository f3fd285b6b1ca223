/*
 * Gson-mapped ticket query result with a tips string and two integer fields, each empty or zero
 * when missing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class QueryTicket(
    @SerializedName("tips") val tips: String = "",
    @SerializedName("remaindReadCoupon") val remaindReadCoupon: Int = 0,
    @SerializedName("canRead") val canRead: Int = 0,
) {
    /**
     * Quotes tips so that an empty value stays distinct.
     */
    override fun toString(): String {
        return "QueryTicket(tips='$tips', remaindReadCoupon=$remaindReadCoupon, canRead=$canRead)"
    }
}
