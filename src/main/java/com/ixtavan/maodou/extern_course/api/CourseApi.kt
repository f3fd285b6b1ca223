/*
 * Retrofit interface to the course server. reportOssVideo sends opusId and opusVideoMix as form
 * fields and suspends until the HttpResponse arrives.
 */
package com.ixtavan.maodou.extern_course.api

import com.ixtavan.ei.common.http.HttpResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CourseApi {

    /**
     * 上报oss 视频地址
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/opus/videoMix")
    suspend fun reportOssVideo(
        @Field("opusId") opusId: Int,
        @Field("opusVideoMix") opusVideoMix: String
    ): HttpResponse<Any>
}
