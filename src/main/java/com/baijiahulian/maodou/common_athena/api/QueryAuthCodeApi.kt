/*
 * Declares a Retrofit GET endpoint that sends uid, clientId and appType as query parameters and
 * emits the token bean wrapped in HttpResponse as an Observable.
 */
package com.baijiahulian.maodou.common_athena.api

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface QueryAuthCodeApi {

    @GET("/api/feihua/v1/user/customer/getAccessToken")
    fun getAthenaAuthToken(@Query("uid") uid: String, @Query("clientId") clientId: Int, @Query("appType") appType: Int): Observable<HttpResponse<AthenaTokenBean>>

}
