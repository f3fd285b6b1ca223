/*
 * Looks up payment order state through the injected pay repository and reports a browse event for
 * the pay detail screen.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.data.repo.HomeCourseRepo
import com.baijiahulian.maodou.data.repo.IPayRepo
import com.baijiahulian.maodou.data.vo.PayOrderState
import io.reactivex.Observable
import org.json.JSONObject

class PayViewModel(private val payRepo: IPayRepo) : BaseViewModel() {

    fun loopPayOrderState(
            uid: String, orderNo: String
    ): Observable<PayOrderState> {
        return payRepo.loopPayOrderState(
                uid, orderNo
        )
    }

    /**
     * Builds a JSON body with browse_detail set to "1" and sends it through the shared
     * HomeCourseRepo instance rather than payRepo. Because it is suspend, it must be called from a
     * coroutine.
     */
    suspend fun reportUV() {
        val jsonObject = JSONObject()
        jsonObject.put("browse_detail", "1")
        HomeCourseRepo.instance.reportUV("browse_pay_detail", jsonObject.toString(), "pay-UV")
    }
}
