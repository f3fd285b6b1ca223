/*
 * Serializes the query parameters into a Gson JsonObject, logs it and posts it through the
 * Retrofit resource service. The reply comes back as an Observable passed through the shared
 * ApiTransformer.
 */
package com.baijiahulian.maodou.res.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.res.api.ResourceApi
import com.baijiahulian.maodou.res.api.ResourceInfo
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Observable

class ResourceRepo {

    private var resourceApi = RetrofitClient.getLazyInstance().createService(ResourceApi::class.java)

    fun getResouceUploadInfo(params: ResourceQueryParams): Observable<ResourceInfo?> {
        // Serializing with the explicit class and then reparsing produces a JSON tree whose keys
        // follow Gson's field naming for ResourceQueryParams.
        val paramters = Gson().toJson(params, ResourceQueryParams::class.java)
        val parse = JsonParser()
        val elements: JsonElement = parse.parse(paramters)
        val obj: JsonObject = elements.asJsonObject
        XLog.debug("okhttp", "paramse : ${obj}")
        return resourceApi.uploadResource(obj)
                .compose(ApiTransformer())
    }
}
