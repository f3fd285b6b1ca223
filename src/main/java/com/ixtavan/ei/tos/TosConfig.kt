package com.ixtavan.ei.tos

import com.ixtavan.ei.common.http.RetrofitClient
import okhttp3.OkHttpClient

/// TOS 服务地址 (scheme and host); the setting maodou.tosUrl points it elsewhere, as at a local stand-in
internal fun tosUrl(): String = System.getProperty("maodou.tosUrl", "https://feihua-static.tos-cn-beijing.volces.com")

/// TOS 服务域名
internal fun tosHost(): String {
    // Host name only, with no scheme or path.
    return tosUrl().substringAfter("://")
}

internal fun createHttpClient(): OkHttpClient = OkHttpClient()

internal fun createTokenApi(): TokenApi = RetrofitClient.instance.createService(TokenApi::class.java)
