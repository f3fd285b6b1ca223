/*
 * An empty BindPhoneResponse source: subscribers get no item, error or completion. bindPhoneBySdk
 * uses it when the repo returns null.
 */
package com.baijiahulian.maodou.viewmodel

import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object EmptyBindPhoneSubscriber : ObservableOnSubscribe<BindPhoneResponse> {
    override fun subscribe(it: ObservableEmitter<BindPhoneResponse>) {
    }
}
