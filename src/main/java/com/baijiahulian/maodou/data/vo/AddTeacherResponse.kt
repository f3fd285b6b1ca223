/*
 * Gson-mapped HTTP response with a time field that defaults to 0 when missing.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class AddTeacherResponse(
    @SerializedName("time")
    val time: Long = 0L,
) : HttpResponse<Any>()
