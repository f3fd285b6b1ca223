package com.baijiahulian.maodou.common_log.api

import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The app's own log server: the log switch settings and single log reports.
 */
interface LogApi {

    @GET("/api/feihua/v1/log/config")
    fun getLogConfig(): Observable<HttpResponse<LogConfigResponse>>

    @FormUrlEncoded
    @POST("/log/data.json")
    fun logReport(@Field("msg") msg: String, @Field("params") params: String): Observable<HttpResponse<Any>>
}
