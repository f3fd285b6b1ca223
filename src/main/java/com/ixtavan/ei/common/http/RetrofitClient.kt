package com.ixtavan.ei.common.http

/**
 * Creates the API services on the current backend; reset() rebuilds it after the API
 * environment changed.
 */
class RetrofitClient private constructor() {

    private var backendService = BackendService()

    fun <S> createService(serviceClass: Class<S>): S = backendService.createService(serviceClass)

    fun reset(): RetrofitClient {
        backendService = BackendService()
        return this
    }

    companion object {
        @JvmStatic
        val instance by lazy { RetrofitClient() }
    }
}
