/*
 * Exposes the login and phone-binding requests of an ILoginRepo to the UI as RxJava Observables.
 * Most methods return the repo's Observable directly. When the repo returns null, they substitute
 * one built from an Empty…Subscriber object that never emits or terminates, so callers get a
 * non-null stream. login chains the WeChat code exchange with token saving, profile fetch, app
 * login and login-info saving. getTokenFromNet fetches an SDK ticket and signs it to start the
 * SDK's auth call.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.http.ApiResponse
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.SignUtils
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.baijiahulian.maodou.common_share.b.ShareChannel
import com.baijiahulian.maodou.data.repo.ILoginRepo
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthListener
import io.reactivex.Observable
import java.util.Random
import java.util.UUID

class LoginViewModel(
    private val loginRepo: ILoginRepo
) : BaseViewModel() {

    companion object {
        private const val TAG = "LoginViewModel"
    }

    /**
     * The steps run in order for each emission. The code is exchanged for a WXTokenModel,
     * WXTokenSaver stores it in AuthManager, WXUserInfoFetcher loads the profile,
     * LoginInfoRequester logs in with it, and LoginInfoSaver writes the result. Nothing runs until
     * a subscriber arrives, and no scheduler is applied here.
     */
    fun login(code: String): Observable<LoginInfo> {
        // The app secret is read from the system property maodou.wx.appSecret at each call, not
        // from ShareChannel.
        return loginRepo.getWXAccessToken(
                ShareChannel.getAppId(),
                System.getProperty("maodou.wx.appSecret", ""),
                code,
                "authorization_code"
        )
                .doOnNext(WXTokenSaver)
                .flatMap(WXUserInfoFetcher)
                .flatMap(LoginInfoRequester)
                .doOnNext(LoginInfoSaver)
    }

    fun getTokenFromNet(auth: IDiffDevOAuth, listener: OAuthListener) {
        XLog.d(TAG, "getTokenFromNet")
        XLog.d(TAG, "请求ticket")
        XLog.d(TAG, "WXConstants.APP_ID:${ShareChannel.getAppId()}")
        // the secret itself is not logged
        XLog.d(TAG, "WXConstants.APP_Secret:***")


        // The subscription is not kept, so it cannot be disposed from here. map runs
        // authWithSdkTicket only for its side effect, and a ticket request error is only logged.
        // If the empty fallback source is used, neither callback ever runs.
        getWeiXinApiTicket().ioToMain().map {
            authWithSdkTicket(it.ticket, auth, listener)
        }.subscribe({}, { XLog.d(TAG, "请求ticket失败:${it.message}") })
    }

    /**
     * The same nonce and timestamp that go into the signature are passed to auth, so the values
     * sent match the values signed.
     */
    private fun authWithSdkTicket(ticket: String, auth: IDiffDevOAuth, listener: OAuthListener) {
        // A UUID with its dashes removed gives a 32-character hex string.
        val noncestr = UUID.randomUUID().toString().replace("-", "")
        val timestamp = System.currentTimeMillis().toString()
        // The signed map holds appid, noncestr, sdk_ticket and a timestamp in milliseconds.
        val signature = SignUtils.sign(mapOf("appid" to ShareChannel.getAppId(), "noncestr" to noncestr, "sdk_ticket" to ticket, "timestamp" to timestamp))
        XLog.d("77777", "nonceStr:" + noncestr + "\ntimeStamp:" + timestamp + "\nsignature:" + signature + "\n")

        auth.auth(ShareChannel.getAppId(), "snsapi_userinfo", noncestr, timestamp, signature, listener)
    }

    fun bindPhone(uid: String, phone: String, smsCode: String, isUpdate: Int): Observable<ApiResponse<Any>> {
        return loginRepo.bindPhone(uid, phone, smsCode, isUpdate) ?: Observable.create(EmptyHttpEmitterSubscriber)
    }



    /**
     * Unlike bindPhone, this has no empty fallback, and the repo's result is returned as is.
     */
    fun bindPhoneForLianyun(uid: String, phone: String, smsCode: String, externalUid: String, isUpdate: Int): Observable<ApiResponse<Any>> {
        return loginRepo.bindPhoneForLianyun(uid, phone, smsCode, externalUid, isUpdate)
    }

    fun sendBindPhoneCode(uid: String, phone: String) = loginRepo.sendMsgCode(uid, phone)
            ?: Observable.create(EmptyBindPhoneCodeSubscriber)

    fun reportPhoneInfo(info: String) = loginRepo.reportPhoneInfo(info) ?: Observable.create(EmptyReportPhoneSubscriber)

    /**
     * The AuthManager userId is read at call time, so it reflects whoever is logged in when the
     * call is made.
     */
    fun expRightsReceive(source: Int, action: Int) = loginRepo.expRightsReceive(uid = AuthManager.instance.userId, source = source, action = action)
            ?: Observable.create(EmptyExpRightsSubscriber)

    fun clickExpBtn() = loginRepo.clickExpBtn(AuthManager.instance.userId) ?: Observable.create(EmptyClickExpSubscriber)

    fun getWeiXinApiTicket(): Observable<WeiXinTicket> {    //请求ticket
        // ApiTransformer applies only to the repo's stream; the fallback source does not pass
        // through it.
        return loginRepo.getWeiXinAccessionToken()?.compose(ApiTransformer<WeiXinTicket>())
                ?: Observable.create(EmptyWeiXinTicketSubscriber)
    }

    fun bindPhoneBySdk(token: String): Observable<BindPhoneResponse> {
        //传入token，绑定手机号
        return loginRepo.bindPhoneBySdk(AuthManager.instance.userId, token) ?: Observable.create(EmptyBindPhoneSubscriber)
    }

    fun loginByBindPhoneSdk(shanyanToken: String): Observable<LoginResponse> {
        //传入shanyanToken 登录
        return loginRepo.loginByBindPhoneSdk(shanyanToken) ?: Observable.create(EmptyBindPhoneSdkSubscriber)
    }

    fun sendLoginMsgCode(phone: String): Observable<ApiResponse<Any>> {
        return loginRepo.sendLoginMsgCode(phone) ?: Observable.create(EmptySendLoginMsgSubscriber)
    }

    fun loginBySms(smsCode: String, phone: String): Observable<LoginResponse> {
        return loginRepo.loginBySms(smsCode, phone) ?: Observable.create(EmptyLoginBySmsSubscriber)
    }

    fun visitorBindPhoneSms(smsCode: String, phone: String): Observable<LoginResponse> {
        return loginRepo.visitorBindPhoneSms(smsCode, phone) ?: Observable.create(EmptyVisitorSmsSubscriber)
    }

    /**
     * Returns the repo's nullable result without a fallback, so callers must handle null.
     */
    fun createVisitorAccount(): Observable<LoginInfo>? {
        return loginRepo.createVisitorAccount()
    }
}
