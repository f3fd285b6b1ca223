/*
 * Wraps two Retrofit services behind ILoginRepo: the WeChat token and user-info calls go through
 * WXEntryApi, and the account, phone-binding and SMS calls go through LoginApi. Most LoginApi
 * methods first call checkApiEnable, which recreates the service when the field is null, then hand
 * back the service's Observable through a safe call, so the result can be null. login and
 * createVisitorAccount pass the response through ApiTransformer to emit LoginInfo. Before SMS
 * login and sending a login code, the phone number and SMS code are AES-encrypted to Base64. One
 * shared instance is held in the companion object.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.WXTokenModel
import com.baijiahulian.maodou.data.api.LoginApi
import com.baijiahulian.maodou.data.api.WXEntryApi
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import com.baijiahulian.maodou.data.vo.WXUserInfo
import com.baijiahulian.maodou.utils.AesCipherUtils
import io.reactivex.Observable

class LoginRepo : ILoginRepo {

    /**
     * Nullable and mutable so that reBuildLoginApi can swap it out; every LoginApi method reads it
     * through a safe call or a non-null assertion.
     */
    private var loginApi: LoginApi? =
        RetrofitClient.instance.createService(LoginApi::class.java)

    /**
     * Created on the first WeChat call and never replaced, so reBuildLoginApi has no effect on it.
     */
    private val mWXEntryApi by lazy {
        RetrofitClient.instance.createService(WXEntryApi::class.java)
    }

    companion object {

        /**
         * Lazy singleton exposed through the interface type; creating it builds loginApi at once,
         * while the WeChat service waits for its first use.
         */
        val instance: ILoginRepo by lazy { LoginRepo() }

        /** The key the phone number and SMS code are encrypted with: a setting (maodou.aesKey). */
        private val aesKey: String
            get() = System.getProperty("maodou.aesKey", "")
    }

    /**
     * Uses only mWXEntryApi, so there is no checkApiEnable step here.
     */
    override fun getWXAccessToken(
        appid: String,
        secret: String,
        code: String,
        grant_type: String
    ): Observable<WXTokenModel> {
        return mWXEntryApi.getWXAccessToken(appid, secret, code, grant_type)
    }

    override fun getWXUserInfo(access_token: String, openid: String): Observable<WXUserInfo> {
        return mWXEntryApi.getWXUserInfo(access_token, openid)
    }

    override fun login(
        open_id: String,
        union_id: String,
        nickname: String,
        gender: Int,
        country: String,
        province: String,
        city: String,
        language: String,
        avatar_url: String
    ): Observable<LoginInfo>? {
        XLog.d("login_aaa", "login: ")

        checkApiEnable()
        // If loginApi is still null after the rebuild, the whole chain yields null; otherwise
        // ApiTransformer turns the wrapped response into LoginInfo.
        return loginApi?.login(
            2,
            open_id,
            union_id,
            nickname,
            gender,
            country,
            province,
            city,
            language,
            avatar_url
        )?.compose(ApiTransformer())
    }

    override fun bindPhone(
        uid: String,
        phone: String,
        smsCode: String,
        isUpdate: Int
    ): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.bindPhone(uid, phone, smsCode, isUpdate)
    }

    override fun bindPhoneForLianyun(
        uid: String,
        phone: String,
        smsCode: String,
        externalUid: String,
        isUpdate: Int
    ): Observable<HttpResponse<Any>> {
        return loginApi!!.bindPhoneForLianyun(uid, phone, smsCode, externalUid, isUpdate)
    }

    override fun sendMsgCode(uid: String, phone: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.sendMsgCode(uid, phone)
    }

    /**
     * The uid comes from AuthManager when the call is made, not from the caller.
     */
    override fun reportPhoneInfo(info: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.reportPhoneInfo(
            AuthManager.instance.userId, info
        )
    }


    override fun expRightsReceive(
        uid: String,
        source: Int,
        action: Int,
    ): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.expRightsReceive(uid, source, action)
    }

    override fun clickExpBtn(uid: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.clickExpBtn(uid)
    }

    override fun getWeiXinAccessionToken(): Observable<HttpResponse<WeiXinTicket>>? {
        checkApiEnable()
        return loginApi?.getWeiXinAccessionToken()
    }

    override fun bindPhoneBySdk(
        uid: String,
        token: String
    ): Observable<BindPhoneResponse>? {
        checkApiEnable()
        return loginApi?.bindPhoneBySdk(uid, token)
    }

    override fun loginByBindPhoneSdk(shanyanToken: String): Observable<LoginResponse>? {
        checkApiEnable()
        return loginApi?.loginByShanyanToken(1, shanyanToken)
    }

    override fun loginBySms(smsCode: String, phone: String): Observable<LoginResponse>? {
        checkApiEnable()
        // Both values are encrypted with the key read at call time, and only the Base64 ciphertext
        // reaches loginBySms.
        val encryptedPhone = AesCipherUtils.encryptToBase64(phone, aesKey)
        val encryptedSmsCode = AesCipherUtils.encryptToBase64(smsCode, aesKey)
        return loginApi?.loginBySms(1, "", "", encryptedPhone, encryptedSmsCode)
    }

    override fun visitorBindPhoneSms(smsCode: String, phone: String): Observable<LoginResponse>? {
        // Falls back to an empty uid when there is no user info; phone and smsCode are sent
        // exactly as given.
        return loginApi?.visitorBindPhoneSms(AuthManager.instance.userInfo?.uid ?: "", 4, smsCode, phone)
    }

    override fun createVisitorAccount(): Observable<LoginInfo>? {
        // The profile fields are sent as fixed empty strings and zero.
        return loginApi?.createVisitorAccount(4, "", "", 0, "", "", "", "")?.compose(
            ApiTransformer()
        )
    }

    override fun sendLoginMsgCode(phone: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        // Only the phone number is encrypted; the first argument is always an empty string.
        val encryptedPhone = AesCipherUtils.encryptToBase64(phone, aesKey)
        return loginApi?.sendLoginMsgCode("", encryptedPhone)
    }


    /**
     * Repairs the service only when it is null; a non-null service stays in use until
     * reBuildLoginApi is called directly.
     */
    private fun checkApiEnable() {
        if (loginApi == null) reBuildLoginApi()
    }

    /**
     * Replaces the service unconditionally, so later LoginApi calls use whatever RetrofitClient
     * creates at that moment.
     */
    override fun reBuildLoginApi() {
        loginApi = RetrofitClient.instance.createService(LoginApi::class.java)
    }

}
