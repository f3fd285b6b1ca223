/*
 * Its subscribe does nothing, so subscribers wait indefinitely with no signal; reportPhoneInfo
 * uses it when the repo returns null.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.http.ApiResponse
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object EmptyReportPhoneSubscriber : ObservableOnSubscribe<ApiResponse<Any>> {
    override fun subscribe(it: ObservableEmitter<ApiResponse<Any>>) {
    }
}
