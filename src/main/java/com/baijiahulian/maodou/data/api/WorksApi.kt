/*
 * Loads one page of a user's works list, passing uid and pageNo as query parameters on a GET.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.WorksResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface WorksApi {

    @GET("/api/feihua/v1/user/opus/list")
    fun getWorksList(@Query("uid") uid: String,@Query("pageNo") pageNo: Int): Observable<WorksResponse>
}
