/*
 * Fetches a pay order's state for a user and order number through PayApi and composes
 * ApiTransformer onto the result. The companion exposes one shared instance.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.PayApi
import com.baijiahulian.maodou.data.vo.PayOrderState
import io.reactivex.Observable

/**
 * 轮询支付结果
 *
 * @see Observable
 */
class PayRepo : IPayRepo {

    private val payApi by lazy { RetrofitClient.instance.createService(PayApi::class.java) }

    override fun loopPayOrderState(uid: String, orderNo: String): Observable<PayOrderState> {
        return payApi.loopPayOrderState(uid, orderNo)
                .compose(ApiTransformer())
    }

    companion object {
        /**
         * Created lazily on first access and typed as the interface.
         */
        val instance: IPayRepo by lazy { PayRepo() }
    }
}
