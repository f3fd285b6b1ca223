package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.user.WXTokenModel
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * WeChat's OAuth calls of the WeChat login: the access token for an auth code, then the user.
 */
interface WXEntryApi {

    @GET("/sns/oauth2/access_token")
    fun getWXAccessToken(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grant_type: String
    ): Observable<WXTokenModel>

    @GET("/sns/userinfo")
    fun getWXUserInfo(
        @Query("access_token") access_token: String,
        @Query("openid") openid: String
    ): Observable<WXUserInfo>
}
