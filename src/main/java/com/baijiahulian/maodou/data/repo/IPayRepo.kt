/*
 * Declares a pay-order state query by uid and order number, emitting PayOrderState through an
 * RxJava Observable.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.PayOrderState
import io.reactivex.Observable

interface IPayRepo {
    fun loopPayOrderState(uid:String,orderNo:String): Observable<PayOrderState>
}
