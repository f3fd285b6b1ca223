/*
 * Acts as a flatMap step in LoginViewModel.login, turning a WeChat user profile into the app's
 * login request. apply forwards to loginByWXUserInfo, which passes each profile field by name to
 * LoginRepo.instance.login.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.user.LoginInfo
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object LoginInfoRequester : Function<WXUserInfo, ObservableSource<out LoginInfo>> {
    override fun apply(o: WXUserInfo): ObservableSource<out LoginInfo> {
        return loginByWXUserInfo(o)
    }


    private fun loginByWXUserInfo(model: WXUserInfo): ObservableSource<out LoginInfo> {
        // If login returns null, an empty Observable is used instead, so the chain completes
        // without a LoginInfo and LoginInfoSaver never runs.
        return LoginRepo.instance.login(
                open_id = model.openId,
                union_id = model.unionId,
                nickname = model.nickName,
                gender = model.sex,
                country = model.country,
                province = model.province,
                city = model.city,
                language = model.language,
                avatar_url = model.headImgUrl
        ) ?: Observable.empty()
    }
}
