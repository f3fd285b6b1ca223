package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.utils.XLog
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET

/**
 * Pulls the backend's circle switch rules (rule name to switch) and keeps the latest answer for
 * this process; a failed pull keeps the rules it had.
 */
class CircleRulesRequest {

    interface CircleRulesApi {
        @GET("/api/feihua/v1/config/circleSwitchRules")
        fun getCircleSwitchRules(): Observable<HttpResponse<Map<String, Any>>>
    }

    var rules: Map<String, Any> = emptyMap()
        private set

    fun pullCircleSwitchRulesRequest() {
        RetrofitClient.instance.createService(CircleRulesApi::class.java)
            .getCircleSwitchRules()
            .compose(ApiTransformer())
            .subscribeOn(Schedulers.io())
            .subscribe({ rules = it }, { XLog.w("CircleRulesRequest", "pull failed: ${it.message}") })
    }

    companion object {
        val instance by lazy { CircleRulesRequest() }
    }
}
