/*
 * Declares the login and account-binding contract: WeChat token and profile lookup, profile-based
 * login, SMS code sending, phone binding by SMS code or SDK token, visitor accounts and
 * experience-rights actions. Every request answers through an RxJava Observable, and most of those
 * return types are nullable. Callers therefore have to check for a null Observable before
 * subscribing, besides handling errors on the stream.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.WXTokenModel
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WXUserInfo
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import io.reactivex.Observable

/**
 * isUpdate in the two phone-binding calls is an Int rather than a Boolean, so which values mean an
 * update is left to the implementation.
 */
interface ILoginRepo{
    /**
     * 重新构建API
     */
    fun reBuildLoginApi()

    /**
     * The nine profile fields are passed flat, with gender as an Int and the rest as strings.
     */
    fun login(
        open_id: String,
        union_id: String,
        nickname: String,
        gender: Int,
        country: String,
        province: String,
        city: String,
        language: String,
        avatar_url: String
    ): Observable<LoginInfo>?

    /**
     * 获取微信的access-token
     */
    fun getWXAccessToken(
        appid: String,
        secret: String,
        code: String,
        grant_type: String
    ): Observable<WXTokenModel>

    fun getWXUserInfo(
            access_token: String,
            openid: String
    ): Observable<WXUserInfo>

    /**
     * Both the nullable Observable and its HttpResponse envelope must be unwrapped before the
     * WeiXinTicket is reached.
     */
    fun getWeiXinAccessionToken(): Observable<HttpResponse<WeiXinTicket>>?

    /**
     * 获取验证码
     */
    fun sendMsgCode(
        uid: String,
        phone: String
    ): Observable<HttpResponse<Any>>?

    /**
     *绑定手机号
     */
     fun bindPhoneForLianyun(
        uid: String,
        phone: String,
        smsCode: String,
        externalUid: String,
        isUpdate: Int
     ): Observable<HttpResponse<Any>>

    fun clickExpBtn(
        uid: String
    ): Observable<HttpResponse<Any>>?

    fun expRightsReceive(uid: String, source: Int, action: Int): Observable<HttpResponse<Any>>?

    fun reportPhoneInfo(info: String): Observable<HttpResponse<Any>>?

    /**
     * 获取验证码
     */
    fun sendLoginMsgCode(phone: String): Observable<HttpResponse<Any>>?

    fun visitorBindPhoneSms(smsCode: String, phone: String): Observable<LoginResponse>?

    fun bindPhoneBySdk(uid: String, token: String): Observable<BindPhoneResponse>?

    fun loginBySms(smsCode: String, phone: String): Observable<LoginResponse>?

    fun loginByBindPhoneSdk(shanyanToken: String): Observable<LoginResponse>?

    fun bindPhone(uid: String, phone: String, smsCode: String, isUpdate: Int): Observable<HttpResponse<Any>>?

    fun createVisitorAccount(): Observable<LoginInfo>?

}
