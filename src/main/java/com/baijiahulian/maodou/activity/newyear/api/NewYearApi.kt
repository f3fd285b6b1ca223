/*
 * Declares the Retrofit endpoints for the new-year activity, each returning an RxJava Observable
 * that wraps an HttpResponse.
 */
package com.baijiahulian.maodou.activity.newyear.api

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.activity.newyear.bean.NewYearOpusIdBean
import com.baijiahulian.maodou.activity.newyear.bean.NewYearWorkList
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface NewYearApi {
    /**
     * The POST sends uid and activityId as form-encoded body fields.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/activity/videoId")
    fun getOpusId(@Field("uid") uid: String, @Field("activityId") activityId: Int): Observable<HttpResponse<NewYearOpusIdBean>>

    /**
     * The GET sends uid as a query-string parameter.
     */
    @GET("/api/feihua/v1/activity/videoList")
    fun getVideoWorks(@Query("uid") uid: String): Observable<HttpResponse<NewYearWorkList>>

}
