/*
 * The log repository's calls: the log switch settings, unwrapped, and one report as its raw
 * HttpResponse.
 */
package com.baijiahulian.maodou.common_log.repo

import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable

interface ILogRepo {

    fun getLogConfig(): Observable<LogConfigResponse>

    fun logReport(msg: String, params: String): Observable<HttpResponse<Any>>
}
