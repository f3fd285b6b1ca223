/*
 * Gson-mapped HTTP response holding a time field, which is 0 when the JSON omits it.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class ChangeCourseLevelResponse(
    @SerializedName("time")
    val time: Long = 0L,
) : HttpResponse<Any>()
