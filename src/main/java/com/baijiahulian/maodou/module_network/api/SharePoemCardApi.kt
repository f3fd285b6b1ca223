/*
 * Declares one Retrofit call that posts the user id and course id as a form-encoded body to the
 * share-card path and delivers the wrapped server reply as an RxJava Observable.
 */
package com.baijiahulian.maodou.module_network.api

import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SharePoemCardApi {
    /**
     * @param  uid  String 是  用户id
     * @param  courseId  Int 是  课程id
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/activity/shareCardUp")
    fun shareCardUp(
        @Field("uid")
        uid: String,
        @Field("courseId")
        courseId: Int
    ): Observable<HttpResponse<Any>>
}
