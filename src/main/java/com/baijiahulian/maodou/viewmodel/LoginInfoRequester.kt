package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.user.LoginInfo
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object LoginInfoRequester : Function<WXUserInfo, ObservableSource<out LoginInfo>> {
    override fun apply(o: WXUserInfo): ObservableSource<out LoginInfo> {
        return loginByWXUserInfo(o)
    }


    private fun loginByWXUserInfo(model: WXUserInfo): ObservableSource<out LoginInfo> {
        return LoginRepo.instance.login(
                nickName = model.nickName,
                accessToken = model.accessToken,
                openId = model.openId,
                loginMode = 0,
                headImgUrl = model.headImgUrl,
                channel = model.channel,
                clientApplicationTicket = model.clientApplicationTicket,
                clientId = "777",
                unionId = model.unionId
        )
    }
}
