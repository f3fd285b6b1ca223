/*
 * Declares Retrofit endpoints for a user's achievements: two GET calls read achievement info and
 * the badge view by uid, and a POST reports a pop-box click, each returning an RxJava Observable.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.AchieveBadgeResponse
import com.baijiahulian.maodou.data.vo.AchieveInfoResponse
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CardApi {

    @GET("/api/feihua/v1/user/achieve/info")
    fun getAchieveInfo(@Query("uid")uid: String) :Observable<AchieveInfoResponse>

    @GET("/api/feihua/v1/user/achieve/view")
    fun getAchieveBadge(@Query("uid")uid: String) :Observable<AchieveBadgeResponse>

    /**
     * FormUrlEncoded is required for the Field parameter below, so uid goes in the form body
     * rather than the URL.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/achieve/popBox/click")
    fun achievementReport(@Field("uid")uid: String) :Observable<AchievementReportResponse>

}
