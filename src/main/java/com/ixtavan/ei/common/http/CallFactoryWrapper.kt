package com.ixtavan.ei.common.http

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Hands Retrofit's calls to the client.
 */
class CallFactoryWrapper(private val client: OkHttpClient) : Call.Factory {
    override fun newCall(request: Request): Call = client.newCall(request)
}
