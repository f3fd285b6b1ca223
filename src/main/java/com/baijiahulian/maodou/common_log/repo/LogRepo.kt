/*
 * Implements ILogRepo on top of a Retrofit LogApi service and exposes one lazily created shared
 * instance.
 */
package com.baijiahulian.maodou.common_log.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.common_log.api.LogApi
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import io.reactivex.Observable

class LogRepo : ILogRepo {

    companion object {
        /**
         * The first access builds the LogRepo, which also creates its LogApi service at that
         * moment.
         */
        val instance: ILogRepo by lazy { LogRepo() }
    }

    private var logApi: LogApi = RetrofitClient.instance.createService(LogApi::class.java)

    override fun getLogConfig(): Observable<LogConfigResponse> {
        return logApi.getLogConfig()
            .compose(ApiTransformer())
    }

    override fun logReport(
        msg: String,
        params: String
    ): Observable<HttpResponse<Any>> {
        // No ApiTransformer is applied here, unlike getLogConfig, so callers receive the raw
        // HttpResponse wrapper.
        return logApi.logReport(msg, params)
    }
}
