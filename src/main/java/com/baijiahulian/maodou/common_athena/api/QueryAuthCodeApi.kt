package com.baijiahulian.maodou.common_athena.api

import an.c.f_2
import an.c.t_2
import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import io.reactivex.Observable

/**
 * Access token for a user, chosen by uid, clientId and appType, delivered as an Observable.
 */
interface QueryAuthCodeApi {

    @f_2(a = "/api/feihua/v1/user/customer/getAccessToken")
    fun getAthenaAuthToken(@t_2(a = "uid") uid: String, @t_2(a = "clientId") clientId: Int, @t_2(a = "appType") appType: Int): Observable<HttpResponse<AthenaTokenBean>>

}
