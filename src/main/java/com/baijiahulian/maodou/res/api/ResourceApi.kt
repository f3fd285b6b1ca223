/*
 * Retrofit endpoint that POSTs a JSON body and emits the parsed reply as an Observable.
 */
package com.baijiahulian.maodou.res.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ResourceApi {

    @POST("/api/v1/upgradeLogicAPI/app/upgrade")
    fun uploadResource(@Body params:JsonObject):Observable<ResourceRespone>
}
