/*
 * Retrofit GET call that sends a uid, did, push token and integer action code, expecting a
 * response with no data payload.
 */
package com.baijiahulian.maodou.push

import retrofit2.http.GET
import retrofit2.http.Query
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable

interface BindApi {
    @GET("/api/feihua/v1/push/token/bind")
    fun bind(
        @Query("uid") uid: String,
        @Query("did") did: String,
        @Query("token") token: String,
        @Query("pushAction") action: Int): Observable<HttpResponse<Nothing>>
}
