/*
 * Declares the start-up calls a repo offers with their data already unwrapped: each returns an
 * Observable of the data, not of its HttpResponse wrapper.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.AuditData
import com.baijiahulian.maodou.data.vo.SplashADResponse
import io.reactivex.Observable

/**
 * 审核开关、设备上报与开屏广告
 * */
interface IAuditRepo {

    fun getAuditInfo(deviceinfo: String): Observable<AuditData>

    fun sendPhoneInfoForBaidu(deviceinfo: String): Observable<AuditData>

    fun requestSplashAD(appId: String, appVerint: Int, uid: String, os: String): Observable<SplashADResponse>

    fun edstarsBind(tal_id: String, device_sn: String): Observable<Any>
}
