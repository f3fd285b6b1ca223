package com.ixtavan.ei.tos

import com.ixtavan.ei.common.http.RetrofitClient
import okhttp3.OkHttpClient

/// TOS 服务域名
internal fun tosHost(): String {
    // Host name only, with no scheme or path.
    return "feihua-static.tos-cn-beijing.volces.com"
}

internal fun createHttpClient(): OkHttpClient = OkHttpClient()

internal fun createTokenApi(): TokenApi = RetrofitClient.instance.createService(TokenApi::class.java)
