/*
 * Declares the backend's user calls for Retrofit: logins, phone binding, visitor accounts, profile
 * edits and the invite pages. Form posts carry their values as fields, GETs carry them as query
 * parameters, and profile edits go as multipart parts. Most calls answer in the HttpResponse
 * wrapper. Four answer in their own response classes: the one-key login, the SMS login and the
 * visitor phone bind return LoginResponse, and the one-key phone bind returns BindPhoneResponse.
 * The parent-verify report answers in an untyped Observable.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import com.baijiahulian.maodou.level.model.vo.GradeListResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Login and the user's profile: WeChat, one-click and SMS logins, visitor accounts, binding a
 * phone, and the child's name, age and level. Phone numbers and SMS codes of the SMS login go
 * AES-encrypted (LoginRepo).
 */
interface LoginApi {

    /**
     * Posts the loginType and every profile field, from open_id to avatar_url, as one form; the
     * answer's data is a LoginInfo.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/login/wx")
    fun login(
        @Field("loginType") loginType: Int,
        @Field("open_id") open_id: String,
        @Field("union_id") union_id: String,
        @Field("nickname") nickname: String,
        @Field("gender") gender: Int,
        @Field("country") country: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("language") language: String,
        @Field("avatar_url") avatar_url: String
    ): Observable<HttpResponse<LoginInfo>>

    /**
     * isUpdate is an int flag; phone and smsCode go in the form exactly as the caller passes them.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/bindPhone")
    fun bindPhone(
        @Field("uid") uid: String,
        @Field("phone") phone: String,
        @Field("smsCode") smsCode: String,
        @Field("isUpdate") isUpdate: Int
    ): Observable<HttpResponse<Any>>

    /**
     * Takes the same form as bindPhone plus externalUid and posts it to the external endpoint.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/bindPhone/external")
    fun bindPhoneForLianyun(
        @Field("uid") uid: String,
        @Field("phone") phone: String,
        @Field("smsCode") smsCode: String,
        @Field("externalUid") externalUid: String,
        @Field("isUpdate") isUpdate: Int
    ): Observable<HttpResponse<Any>>

    /**
     * Only uid and phone are posted; the answer's data is untyped.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/bindPhone/sendCode")
    fun sendMsgCode(@Field("uid") uid: String, @Field("phone") phone: String): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/phoneInfo")
    fun reportPhoneInfo(@Field("uid") uid: String, @Field("deviceinfo") info: String): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/exp/rightsReceive")
    fun expRightsReceive(
        @Field("uid") uid: String,
        @Field("source") source: Int,
        @Field("action") action: Int
    ): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/exp/click")
    fun clickExpBtn(@Field("uid") uid: String): Observable<HttpResponse<Any>>

    /**
     * A GET with no parameters whose data is a WeiXinTicket.
     */
    @GET("/api/feihua/v1/wx/sdkTicket")
    fun getWeiXinAccessionToken(): Observable<HttpResponse<WeiXinTicket>>

    /**
     * Answers in BindPhoneResponse, the wrapper whose data holds the bound mobile.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/bindPhone/oneKey")
    fun bindPhoneBySdk(@Field("uid") uid: String, @Field("token") token: String): Observable<BindPhoneResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/login/oneKey")
    fun loginByShanyanToken(@Field("loginType") loginType: Int, @Field("token") token: String): Observable<LoginResponse>

    /**
     * Sends open_id and union_id together with the phone and code. The answer is a LoginResponse,
     * not an HttpResponse of LoginInfo as in login.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/login/sms")
    fun loginBySms(
        @Field("loginType") loginType: Int,
        @Field("open_id") open_id: String,
        @Field("union_id") union_id: String,
        @Field("phone") phone: String,
        @Field("smsCode") smsCode: String
    ): Observable<LoginResponse>

    /**
     * Like the SMS login, it answers in LoginResponse; the visitor's uid identifies the account to
     * bind.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/visitor/bindPhone")
    fun visitorBindPhoneSms(
        @Field("uid") uid: String,
        @Field("loginType") loginType: Int,
        @Field("smsCode") smsCode: String,
        @Field("phone") phone: String
    ): Observable<LoginResponse>

    /**
     * Takes the same profile fields as login but sends no union_id and no avatar_url.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/visitor/create")
    fun createVisitorAccount(
        @Field("loginType") loginType: Int,
        @Field("open_id") open_id: String,
        @Field("nickname") nickname: String,
        @Field("gender") gender: Int,
        @Field("country") country: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("language") language: String
    ): Observable<HttpResponse<LoginInfo>>

    /**
     * The scene string and the phone go as two form fields.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/login/sendCode")
    fun sendLoginMsgCode(@Field("scene") scene: String, @Field("phone") phone: String): Observable<HttpResponse<Any>>

    @GET("/api/feihua/v1/user/level/list")
    fun getFetchUserLevelList(): Observable<HttpResponse<FetchUserLevel>>

    @Multipart
    @POST("/api/feihua/v1/user/edit")
    fun editUserInfo(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<HttpResponse<UserEditResponseData>>

    /**
     * Posts to the same endpoint as editUserInfo and adds the avatar file as one more part.
     */
    @Multipart
    @POST("/api/feihua/v1/user/edit")
    fun editUserInfoWithFile(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part avatar: MultipartBody.Part
    ): Observable<HttpResponse<UserEditResponseData>>

    @GET("/api/feihua/v1/user/grade/list")
    fun getGradeList(): Observable<HttpResponse<GradeListResponse>>

    // The profile and invite endpoints ProfileRepo calls

    @GET("/api/feihua/v1/user/getUserInfo")
    fun getUserInfo(@retrofit2.http.Query("uid") uid: String): Observable<HttpResponse<com.baijiahulian.maodou.data.vo.UserInfoData>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/oppo/logout")
    fun oppoLoginOut(@Field("uid") uid: String): Observable<HttpResponse<Any>>

    /**
     * uid may be null; Retrofit then leaves the query parameter out of the URL.
     */
    @GET("/api/feihua/v1/invite/scanInfo")
    fun getInviteScanInfo(@retrofit2.http.Query("uid") uid: String?): Observable<HttpResponse<com.baijiahulian.maodou.data.vo.InviteBean>>

    /**
     * When shareId is null, Retrofit sends no shareId parameter.
     */
    @GET("/api/feihua/v1/invite/shareWord")
    fun getShareWord(@retrofit2.http.Query("shareId") shareId: Int?): Observable<HttpResponse<com.baijiahulian.maodou.data.vo.ShareWordBean>>

    @GET("/api/feihua/v1/invite/poster")
    fun getInvitePoster(@retrofit2.http.Query("uid") uid: String): Observable<HttpResponse<com.baijiahulian.maodou.ui.transfer_introduction.bean.PosterGet>>

    /**
     * The data is a map from a key to each popup's dialog bean.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/pub/popTransfer")
    fun getPopTransfer(@Field("uid") uid: String): Observable<HttpResponse<Map<String, com.baijiahulian.maodou.data.vo.CommonRouteDialogBean>>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/invite/shareReport")
    fun inviteShareReport(@Field("uid") uid: String): Observable<HttpResponse<Any?>>

    /**
     * When shareType is null, Retrofit sends no shareType field. The answer is an untyped
     * Observable with no HttpResponse wrapper.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/parentVerify/report")
    fun reportVerifyParentSuccess(
        @Field("eventId") eventId: Int,
        @Field("phone") phone: String,
        @Field("uid") uid: String,
        @Field("userId") userId: String,
        @Field("shareType") shareType: Int?
    ): Observable<Any>
}
