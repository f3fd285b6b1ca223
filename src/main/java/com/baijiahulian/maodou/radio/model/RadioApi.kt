/*
 * Retrofit declarations of the radio endpoints. Each returns an Observable of the server's
 * HttpResponse wrapper, and RadioRepo creates the implementation from this interface through
 * RetrofitClient.
 */
package com.baijiahulian.maodou.radio.model

import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The radio's backend calls. showType: 1 all, 2 songs, 3 poems.
 */
interface RadioApi {

    @GET("/api/feihua/v1/radio/playList")
    fun getRadioPlayList(@Query("uid") uid: String): Observable<HttpResponse<RadioInfo>>

    @GET("/api/feihua/v1/radio/courseList")
    fun getRadioCourseList(@Query("uid") uid: String, @Query("courseLevel") courseLevel: String?): Observable<HttpResponse<RadioCourseList>>

    /**
     * A form-encoded POST: uid and courseIds travel as fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/radio/editCustomList")
    fun editCustomList(@Field("uid") uid: String, @Field("courseIds") courseIds: String): Observable<HttpResponse<Any>>

    @GET("/api/feihua/v1/radio/recommendList")
    fun getRecommendPlayList(@Query("uid") uid: String, @Query("showType") showType: Int): Observable<HttpResponse<RadioPlayListResponse>>

    @GET("/api/feihua/v1/radio/customList")
    fun getCustomPlayList(@Query("uid") uid: String, @Query("showType") showType: Int): Observable<HttpResponse<RadioPlayListResponse>>

    /**
     * showType goes as a form field and takes the same 1, 2 and 3 values as the list calls.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/radio/typeReport")
    fun radioTypeReport(@Field("uid") uid: String, @Field("showType") showType: Int): Observable<HttpResponse<Any>>

    @GET("/api/feihua/v1/radio/checkType")
    fun getRadioCheckType(@Query("uid") uid: String): Observable<HttpResponse<RadioCheckStatus>>

    /**
     * The data maps string keys to route dialog beans.
     */
    @GET("/api/feihua/v1/radio/popTransfer")
    fun getPopTransfer(@Query("uid") uid: String): Observable<HttpResponse<Map<String, CommonRouteDialogBean>>>
}
