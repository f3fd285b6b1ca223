/*
 * Gson-mapped HTTP response holding a single time field, which stays 0 when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class AchievementReportResponse(
    @SerializedName("time")
    val time: Long = 0L,
) : HttpResponse<Any>()
