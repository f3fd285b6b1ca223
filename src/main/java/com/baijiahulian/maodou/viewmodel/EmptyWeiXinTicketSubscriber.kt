/*
 * A WeiXinTicket source that never emits, so getTokenFromNet never reaches authWithSdkTicket when
 * the repo returned null.
 */
package com.baijiahulian.maodou.viewmodel

import com.baijiahulian.maodou.data.vo.WeiXinTicket
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object EmptyWeiXinTicketSubscriber : ObservableOnSubscribe<WeiXinTicket>{
    override fun subscribe(it: ObservableEmitter<WeiXinTicket>) {
    }
}
