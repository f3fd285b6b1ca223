/*
 * Gson-mapped HTTP response with a time field; unlike its siblings, its type argument is nullable
 * Any?.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class ConsumeTicketResponse(
    @SerializedName("time")
    val time: Long = 0L,
) : HttpResponse<Any?>()
