package com.baijiahulian.maodou.push

import an.c.f_2
import an.c.t_2
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable

interface BindApi {
    /**
     * Binds the push token to uid and did; HttpResponse<Nothing> carries no usable data.
     */
    @f_2(a = "/api/feihua/v1/push/token/bind")
    fun bind(
        @t_2(a = "uid") uid: String,
        @t_2(a = "did") did: String,
        @t_2(a = "token") token: String,
        @t_2(a = "pushAction") action: Int): Observable<HttpResponse<Nothing>>
}
