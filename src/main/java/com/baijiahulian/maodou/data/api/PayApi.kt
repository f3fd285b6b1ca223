/*
 * Checks the payment state of one order by posting uid and orderNo as form fields; each
 * subscription sends one request, so polling needs repeated subscriptions.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.PayOrderStateResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayApi {

    @FormUrlEncoded
    @POST("/api/feihua/v1/pay/h5/order/loop")
    fun loopPayOrderState(@Field("uid") uid: String, @Field("orderNo") orderNo: String): Observable<PayOrderStateResponse>
}
