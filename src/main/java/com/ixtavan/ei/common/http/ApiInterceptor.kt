/*
 * Adds shared parameters, a signature and a utoken header to outgoing OkHttp requests. intercept
 * sends requests whose host matches checkHost on unchanged. GET requests go through
 * injectParamsIntoUrl, and POST requests go through injectParamsIntoForm, which falls back to
 * adding only the header when the body is not a FormBody. Both injectors copy the shared map and
 * refresh uid, did and deviceModel, so common values win over same-named request values. They then
 * sign the merged map with SignUtils and append the result as "sign".
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.user.AuthManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 接口通用参数拦截器
 */
class ApiInterceptor : Interceptor {

    companion object

    /**
     * Built once; each request works on its own copy, where uid, did and deviceModel are rewritten
     * before use because they can change after construction.
     */
    private val commonParams: MutableMap<String, String> = CommonParams.toMap()

    /**
     * Collects the existing query values and the common values into one map so the signature
     * covers both. A common key replaces any same-named query value in the URL and in the map:
     * ?uid=7 with a logged-in uid of 42 gives uid=42 in both.
     */
    private fun injectParamsIntoUrl(request: Request): Request {
        val params: MutableMap<String, String?> = mutableMapOf()

        val oldHttpUrl = request.url()

        // 保留原请求中的参数
        oldHttpUrl.queryParameterNames().forEach { key ->
            params[key] = oldHttpUrl.queryParameter(key)
        }

        val builder = newRequestBuilder(request)


        val newBuilder = oldHttpUrl.newBuilder()
        // 注入公共参数
        val commonParams = this.commonParams.toMutableMap()
        // Empty string when no user is logged in, so the uid key is always sent.
        commonParams["uid"] = AuthManager.instance.userInfo?.uid ?: ""
        commonParams["did"] = CommonParams.did
        commonParams["deviceModel"] = CommonParams.deviceModel
        commonParams.forEach { (key: String, value: String) ->
            newBuilder.removeAllQueryParameters(key).addQueryParameter(key, value)
            params[key] = value
        }

        // 生成签名
        val sign = SignUtils.sign(params)

        // 添加签名参数
        newBuilder.addQueryParameter("sign", sign)

        builder.url(newBuilder.build())
        return builder.build()
    }

    /**
     * Returns null when the body is not a FormBody so the caller can fall back. Common fields are
     * added first, and original fields whose decoded name is a common key are dropped. Encoded
     * names and values are copied as they are, while decoded ones go into the signing map.
     */
    private fun injectParamsIntoForm(request: Request): Request? {
        val oldFormBody = request.body()
        if (oldFormBody is FormBody) {
            val newFormBody = FormBody.Builder()
            val params: MutableMap<String, String> = mutableMapOf()
            val commonParams = this.commonParams.toMutableMap()
            commonParams["uid"] = AuthManager.instance.userInfo?.uid ?: ""
            commonParams["did"] = CommonParams.did
            commonParams["deviceModel"] = CommonParams.deviceModel
            commonParams.forEach { (key: String, value: String) ->
                newFormBody.add(key, value)
                params[key] = value
            }
            //原地将fromBody内容取出
            for (i in 0 until oldFormBody.size()) {
                //如果包含同名参数，则不添加
                if (!commonParams.containsKey(oldFormBody.name(i))) {
                    newFormBody.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i))
                    params.put(oldFormBody.name(i), oldFormBody.value(i))
                }
            }

            // 生成签名
            val sign = SignUtils.sign(params)

            //添加签名参数
            newFormBody.add("sign", sign)
            // post() swaps in the rebuilt body; the request was already POST, since this is only
            // reached from that branch.
            return newRequestBuilder(request).post(newFormBody.build()).build()
        }
        return null
    }

    private fun newRequestBuilder(request: Request): Request.Builder {
        // addHeader appends rather than replaces, so a utoken already on the request stays
        // alongside this one.
        return request.newBuilder().addHeader("utoken", AuthManager.instance.token)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        // Matching hosts skip every step below, including the utoken header.
        if (checkHost(oldRequest)) {
            return chain.proceed(oldRequest)
        }

        var request: Request = oldRequest
        // Methods other than GET and POST fall through and are sent exactly as they arrived,
        // without the header.
        when (oldRequest.method().toUpperCase()) {
            "GET" -> {
                request = injectParamsIntoUrl(oldRequest)
            }
            "POST" -> {
                val formRequest = injectParamsIntoForm(oldRequest)
                request = if (formRequest != null) {
                    formRequest
                } else {
                    newRequestBuilder(oldRequest).build()
                }
            }
        }

        return chain.proceed(request)
    }

    /**
     * Substring test: any host containing "weixin" anywhere returns true.
     */
    private fun checkHost(request: Request): Boolean {
        val innerHostHeaders = arrayListOf("weixin")
        val host = request.url().host()
        innerHostHeaders.forEach {
            if (host.contains(it)) {
                return true
            }
        }
        return false
    }
}
