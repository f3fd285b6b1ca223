package com.ixtavan.maodou.extern_course.api

import com.ixtavan.ei.common.http.HttpResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface VodApi {

    /**
     * The play auth of an Aliyun VOD video.
     */
    @GET("/api/feihua/v1/course/session/vodAuth")
    suspend fun getVodAuth(@Query("aliVideoId") aliVideoId: String): HttpResponse<AuthBean>
}
