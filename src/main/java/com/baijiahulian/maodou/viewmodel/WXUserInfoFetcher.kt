/*
 * Acts as a flatMap step in LoginViewModel.login that turns a saved WXTokenModel into a WeChat
 * profile request, passing its access token and openId to LoginRepo.instance.getWXUserInfo and
 * returning that Observable unchanged.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.user.WXTokenModel
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object WXUserInfoFetcher : Function<WXTokenModel, ObservableSource<out WXUserInfo>> {
    override fun apply(o: WXTokenModel): ObservableSource<out WXUserInfo> {
        return fetchWXUserInfo(o)
    }

    private fun fetchWXUserInfo(it: WXTokenModel): ObservableSource<out WXUserInfo> {
        return LoginRepo.instance.getWXUserInfo(it.accessToken, it.openId)
    }
}
