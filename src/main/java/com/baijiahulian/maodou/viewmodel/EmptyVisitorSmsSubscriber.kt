/*
 * A LoginResponse source that stays silent forever; visitorBindPhoneSms returns it when the repo
 * gives null.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.user.LoginResponse
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object EmptyVisitorSmsSubscriber: ObservableOnSubscribe<LoginResponse> {
    override fun subscribe(it: ObservableEmitter<LoginResponse>) {
    }
}
