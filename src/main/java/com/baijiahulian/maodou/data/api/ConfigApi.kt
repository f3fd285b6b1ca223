/*
 * Retrofit builds each call from its annotations. The POST calls send their values as form-encoded
 * fields, and the GET calls send them as query parameters. Each answer arrives as an Observable of
 * the HttpResponse wrapper, and the type of its data differs from call to call.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.vo.AuditData
import com.baijiahulian.maodou.data.vo.SplashADResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The start-up configuration: the audit switch, the device report and the splash ad.
 */
interface ConfigApi {

    /**
     * The device info goes as one form field, and the answer's data parses as AuditData.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/config/audit")
    fun getAuditConfig(@Field("deviceinfo") deviceinfo: String): Observable<HttpResponse<AuditData>>

    /**
     * Posts the same single field to another endpoint and parses its data as AuditData too.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/config/phoneInfo")
    fun sendPhoneInfoForBaidu(@Field("deviceinfo") deviceinfo: String): Observable<HttpResponse<AuditData>>

    /**
     * All four values go as query parameters; the request has no body.
     */
    @GET("/api/feihua/v1/config/splashAd")
    fun requestSplashAD(
        @Query("appId") appId: String,
        @Query("appVerint") appVerint: Int,
        @Query("uid") uid: String,
        @Query("os") os: String
    ): Observable<HttpResponse<SplashADResponse>>

    /**
     * The app config: the upgrade offer for this version and the popups the server wants shown.
     */
    @GET("/api/feihua/v1/config/appConfig")
    fun getConfig(
        @Query("appId") appId: String,
        @Query("appVerint") appVerint: Int,
        @Query("uid") uid: String
    ): Observable<HttpResponse<ConfigData>>

    /**
     * Posts the two ids as the fields tal_id and device_sn and leaves the data untyped.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/config/edstarsBind")
    fun edstarsBind(@Field("tal_id") tal_id: String, @Field("device_sn") device_sn: String): Observable<HttpResponse<Any>>
}
