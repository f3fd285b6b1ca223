/*
 * Turns calls to a lazily built Retrofit ConfigApi service into Observables, passing each through
 * ApiTransformer before returning it. All four calls share the one service of an instance, and the
 * companion holds a single lazily created AuditRepo, typed as IAuditRepo.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.ConfigApi
import com.baijiahulian.maodou.data.vo.AuditData
import com.baijiahulian.maodou.data.vo.SplashADResponse
import io.reactivex.Observable

class AuditRepo : IAuditRepo {

    /**
     * The service is created on the first call of any method rather than at construction, so
     * creating the repo alone builds no Retrofit service.
     */
    private val configApi: ConfigApi by lazy {
        RetrofitClient.instance.createService(ConfigApi::class.java)
    }

    override fun getAuditInfo(deviceinfo: String): Observable<AuditData> {
        return configApi.getAuditConfig(deviceinfo).compose(ApiTransformer())
    }

    override fun sendPhoneInfoForBaidu(deviceinfo: String): Observable<AuditData> {
        return configApi.sendPhoneInfoForBaidu(deviceinfo).compose(ApiTransformer())
    }

    override fun requestSplashAD(appId: String, appVerint: Int, uid: String, os: String): Observable<SplashADResponse> {
        return configApi.requestSplashAD(appId, appVerint, uid, os).compose(ApiTransformer())
    }

    override fun edstarsBind(tal_id: String, device_sn: String): Observable<Any> {
        return configApi.edstarsBind(tal_id, device_sn).compose(ApiTransformer())
    }

    companion object {
        val instance: IAuditRepo by lazy { AuditRepo() }
    }
}
