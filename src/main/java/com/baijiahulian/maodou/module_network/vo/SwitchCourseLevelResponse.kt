/*
 * Adds a Long field read from the JSON key "time" to the common response type; it defaults to 0.
 */
package com.baijiahulian.maodou.module_network.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class SwitchCourseLevelResponse(
    @SerializedName("time")
    val time: Long = 0
) : HttpResponse<Any>()
